/*
 * Text view that is Checkable: it reads its normal text colour and a checked colour from XML
 * attributes and switches between them when the checked state changes.
 */
package pl.quanenex.epubreader.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.TextView;

import pl.quanenex.epubreader.R;

public class CheckableTextView extends TextView implements Checkable {
	/**
	 * Attribute order fixes the TypedArray indexes: index 0 is the normal colour and index 1 is
	 * the checked colour. Either one falls back to black when it is not set.
	 */
	private static final int[] textColorAttrs = {android.R.attr.textColor, R.attr.text_checked_color};
	
	private int defaultColor;
	private int checkedColor;
	
	public CheckableTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		final TypedArray typedArray = context.obtainStyledAttributes(attrs, textColorAttrs);
		defaultColor = typedArray.getColor(0, Color.BLACK);
		checkedColor = typedArray.getColor(1, Color.BLACK);
		// The TypedArray is a shared resource, so it goes back to the pool once both colours have
		// been read.
		typedArray.recycle();
	}

	/**
	 * Starts unchecked, but the text keeps its XML colour until the first setChecked call.
	 */
	private boolean mChecked = false;
	
	@Override
	public boolean isChecked() {
		return mChecked;
	}

	@Override
	public void setChecked(boolean checked) {
		mChecked = checked;
		if (checked) {
			setTextColor(checkedColor);
		} else {
			setTextColor(defaultColor);
		}
		// Lets state-list drawables and backgrounds pick up the new checked state. Otherwise only
		// the text colour would change.
		refreshDrawableState();
	}

	@Override
	public void toggle() {
		setChecked(!mChecked);
	}
	
	
}
