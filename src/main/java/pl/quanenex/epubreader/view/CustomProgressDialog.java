/*
 * Progress dialog with no title bar that uses a custom layout holding a title and a message.
 * Callers get it only through the static show factories, which build it, set both texts, show it
 * and return it so the message can be changed later.
 */
package pl.quanenex.epubreader.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import pl.quanenex.epubreader.R;

public class CustomProgressDialog extends Dialog {
	
	private TextView mMessage;
	private TextView mTitle;
	
	/**
	 * The private constructor forces callers through show(). FEATURE_NO_TITLE must be requested
	 * before setContentView, or Android throws an exception.
	 */
	private CustomProgressDialog(Context context) {
		super(context);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.progress_dialog);
		mMessage = (TextView) findViewById(R.id.progress_dialog_message);
		mTitle = (TextView) findViewById(R.id.progress_dialog_title);
	}
	
	public static CustomProgressDialog show(Context context, int title, int message){
		CustomProgressDialog pd = new CustomProgressDialog(context);
		pd.mMessage.setText(message);
		pd.mTitle.setText(title);
		pd.show();
		return pd;
		
	}
	
	/**
	 * Replaces only the message text with a string resource. The dialog can stay on screen while a
	 * task moves through its stages.
	 */
	public void changeMessage(int resId){
		mMessage.setText(resId);
	}
	
	/**
	 * Same as the resource-id overload, but it takes literal text for the title and message.
	 */
	public static CustomProgressDialog show(Context context, CharSequence title, CharSequence message){
		CustomProgressDialog pd = new CustomProgressDialog(context);
		pd.mMessage.setText(message);
		pd.mTitle.setText(title);
		pd.show();
		return pd;
	}

}
