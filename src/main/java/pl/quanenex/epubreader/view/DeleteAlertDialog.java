/*
 * Confirmation dialog for a delete action that wires the layout's positive and negative buttons to
 * this dialog. Positive calls the optional listener and then dismisses, while negative only
 * dismisses.
 */
package pl.quanenex.epubreader.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import pl.quanenex.epubreader.R;

/**
 * Set as the click listener on both buttons; onClick tells them apart by view id.
 */
public class DeleteAlertDialog extends Dialog implements View.OnClickListener {

    public interface OnPositiveButtonSelectListener {

        void onPositive();
    }

    private OnPositiveButtonSelectListener listener;

    public DeleteAlertDialog(Context context, OnPositiveButtonSelectListener listener) {
        super(context, R.style.AllertDialogStyle);
        setContentView(R.layout.alert_dialog);
        this.listener = listener;
        findViewById(R.id.alert_dialog_positive).setOnClickListener(this);
        findViewById(R.id.alert_dialog_negative).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.alert_dialog_positive:
                // A null listener is allowed, so the dialog still works as a plain two-button
                // prompt.
                if (listener != null) {
                    listener.onPositive();
                }
                // Dismisses after the callback, so the listener runs while the dialog is still
                // showing.
                dismiss();
                break;
            case R.id.alert_dialog_negative:
                dismiss();
                break;
        }

    }

}
