/*
 * Shows the two-button, non-cancelable layout with its message left as the layout defines it,
 * since no message setter exists here. Each button press notifies the optional listener and then
 * dismisses the dialog.
 */
package pl.quanenex.epubreader.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import pl.quanenex.epubreader.R;

public class NoNetworkDialog extends Dialog implements View.OnClickListener {
    private TextView mPositiveButton;
    private TextView mNeutralButton;
    private OnButtonsSelectListener mListener;

    public NoNetworkDialog(Context context) {

        super(context, R.style.AllertDialogStyle);
        setContentView(R.layout.no_connection_dialog);
        // Back presses and outside taps do not close it, so the user has to pick a button.
        this.setCancelable(false);
        mPositiveButton = (TextView) findViewById(R.id.alert_dialog_positive);
        mPositiveButton.setOnClickListener(this);
        // The view with the negative id acts as the neutral button and reports through
        // onClickNeutralButton.
        mNeutralButton = (TextView) findViewById(R.id.alert_dialog_negative);
        mNeutralButton.setOnClickListener(this);
    }

    public void setNeutralButtonText(int resId) {
        mNeutralButton.setText(resId);
    }

    public void setPositiveButtonText(int resId) {
        mPositiveButton.setText(resId);
    }

    public void setOnButtonsSelectListener(
            OnButtonsSelectListener onButtonsSelectListener) {
        mListener = onButtonsSelectListener;
    }

    public interface OnButtonsSelectListener {
        public void onClickPositiveButton();

        public void onClickNeutralButton();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.alert_dialog_positive:
                if (mListener != null) {
                    mListener.onClickPositiveButton();
                }
                break;
            case R.id.alert_dialog_negative:
                if (mListener != null) {
                    mListener.onClickNeutralButton();
                }
                break;
        }
        // Dismissal follows every click, with or without a listener.
        this.dismiss();
    }
}
