/*
 * Shows a non-cancelable two-button dialog whose message and button texts are set from string
 * resources after construction. Either button first calls the optional OnButtonsSelectListener and
 * then closes the dialog. Back presses and outside taps do not close it, so a button press or a
 * dismiss call from code is the only way out.
 */
package pl.quanenex.epubreader.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import pl.quanenex.epubreader.R;

public class NoConnectionDialog extends Dialog implements View.OnClickListener {

	private TextView mMessage;
	private TextView mPositiveButton;
	private TextView mNeutralButton;
	private OnButtonsSelectListener mListener;

	public NoConnectionDialog(Context context) {
		super(context, R.style.AllertDialogStyle);
		setContentView(R.layout.no_connection_dialog);
		setCancelable(false);
		mMessage = (TextView) findViewById(R.id.alert_message_text_view);
		mPositiveButton = (TextView) findViewById(R.id.alert_dialog_positive);
		mPositiveButton.setOnClickListener(this);
		// The view with the negative id serves as the neutral button.
		mNeutralButton = (TextView) findViewById(R.id.alert_dialog_negative);
		mNeutralButton.setOnClickListener(this);
	}
	
	public void setMessage(int resId){
		mMessage.setText(resId);
	}
	
	public void setNeutralButtonText(int resId){
		mNeutralButton.setText(resId);
	}

	public void setPositiveButtonText(int resId){
		mPositiveButton.setText(resId);
	}

	public void setOnButtonsSelectListener(
			OnButtonsSelectListener onButtonsSelectListener) {
		mListener = onButtonsSelectListener;
	}

	public interface OnButtonsSelectListener{
		public void onClickPositiveButton();
		public void onClickNeutralButton();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.alert_dialog_positive: 
			if(mListener != null){
				mListener.onClickPositiveButton();   
			}
			break;
		case R.id.alert_dialog_negative:
			if(mListener != null){
				mListener.onClickNeutralButton();
			}
			break;
		}
		// Runs after either branch, so the dialog closes even when no listener is set.
		this.dismiss();
	}
}
