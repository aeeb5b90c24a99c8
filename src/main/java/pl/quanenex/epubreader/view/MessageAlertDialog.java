/*
 * Shows a message with a single OK button while the negative button stays hidden. Tapping OK calls
 * the optional listener and then closes the dialog.
 */
package pl.quanenex.epubreader.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import pl.quanenex.epubreader.R;

public class MessageAlertDialog extends Dialog implements View.OnClickListener {


    private OnPositiveButtonSelectListener listener;

    public interface OnPositiveButtonSelectListener {
        public void onPositive();
    }

    public MessageAlertDialog(Context context, String msg, OnPositiveButtonSelectListener l) {
        super(context, R.style.AllertDialogStyle);
        setContentView(R.layout.alert_dialog);
        // May be null; onClick checks it before calling.
        listener = l;
        ((TextView) findViewById(R.id.dialog_message_tv)).setText(msg);
        ((TextView) findViewById(R.id.alert_dialog_positive)).setText(R.string.ok);
        findViewById(R.id.alert_dialog_negative).setVisibility(View.GONE);
        findViewById(R.id.alert_dialog_positive).setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.alert_dialog_positive:
               if(listener != null) listener.onPositive();
                dismiss();
                break;

            // The negative button is set to GONE in the constructor, so this branch runs only if
            // it is made visible again.
            case R.id.alert_dialog_negative:
                dismiss();
                break;
        }
    }


}
