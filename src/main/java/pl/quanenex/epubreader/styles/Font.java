/*
 * Maps each of three reader font choices to an Android Typeface loaded from a bundled asset file.
 * Each Typeface is created on its first request and kept in a static field shared by all callers.
 * Later requests return that same instance, whatever Context they pass. fromInt turns a stored
 * ordinal back into a constant.
 */
package pl.quanenex.epubreader.styles;

import android.content.Context;
import android.graphics.Typeface;

public enum Font {
	GEORGIA("Georgia"),
	HELVETICA("Helvetica"),
    TIMES("Times");
	
	private String mFontFamily;
	private static Typeface mGeorgia_font = null;
	private static Typeface mHelvetica_font = null;
	private static Typeface mTimes_new_roman_font = null;
	/**
	 * Cached once because values() returns a fresh array on every call.
	 */
	private static Font[] allValues = values();
	
	Font(String fontFamily){
		mFontFamily = fontFamily;
	}

	public String getFontFamily() {
		return mFontFamily;
	}

	public static Font getDefaultFont() {
		return GEORGIA;
	}

	/**
	 * Any ordinal outside 0..2, negative ones included, falls back to GEORGIA through the caught
	 * exception, so fromInt(3) gives GEORGIA.
	 */
	public static Font fromInt(int fontOrdinal) {
		Font font;
		try {
			font = allValues[fontOrdinal];
		} catch (ArrayIndexOutOfBoundsException e) {
			font = getDefaultFont();
		}

		return font;
	}

	public Typeface getTypeface(Context context) {
		Typeface result;
		switch (this) {
        case HELVETICA:
            result = getHelveticaFont(context);
            break;
        case TIMES:
            result = getTimesNewRomanFont(context);
            break;
        default:
            result = getGeorgiaFont(context);
		}

		return result;
	}

    private static Typeface getGeorgiaFont(Context context) {
		if (mGeorgia_font == null) {
	        mGeorgia_font = Typeface.createFromAsset(context.getAssets(),
	        		"georgia.ttf");
		}
		return mGeorgia_font;
	}

    private static Typeface getHelveticaFont(Context context) {
		if (mHelvetica_font == null) {
	        mHelvetica_font = Typeface.createFromAsset(context.getAssets(),
                    "helvetica.ttf");
		}
		return mHelvetica_font;
	}

    private static Typeface getTimesNewRomanFont(Context context) {
        if (mTimes_new_roman_font == null) {
            mTimes_new_roman_font = Typeface.createFromAsset(context.getAssets(),
                    "times_new_roman.ttf");
        }
        return mTimes_new_roman_font;
    }

}
