/*
 * Holds shared reading-style constants and two helpers: a tablet check driven by an integer
 * resource, and a brightness mapping.
 */
package pl.quanenex.epubreader.styles;

import android.content.Context;

import pl.quanenex.epubreader.R;

public class Styles {
	public static final int MARGIN_DEFAULT = 1;
	public static final int MARGIN_MEDIUM = 1;
	public static final int FONT_SIZE_DEFAULT = 100;
	public static final int FONT_SIZE_STEP = 20;
	public static final String ALIGN_LEFT = "left";
	public static final String ALIGN_JUSTIFY = "justify";
	public static final String ALIGN_DEFAULT = ALIGN_LEFT;
    public static final String SCROLL_VERTICAL = "v";
    public static final String SCROLL_HORIZONTAL = "h";
	/**
	 * Font size bounds in percent: 100 - 20 = 80 and 100 + 3 * 20 = 160.
	 */
	public static final int MIN_FONT = FONT_SIZE_DEFAULT - 1 * FONT_SIZE_STEP;
	public static final int MAX_FONT = FONT_SIZE_DEFAULT + 3 * FONT_SIZE_STEP;
    public static final int MAX_BRIGHTNESS = 80;
	
	public static boolean isTablet(Context context){
	    return context.getResources().getInteger(R.integer.tablet) == 1;
	}

    /**
     * Shifts the slider value up by 20 and scales it to a fraction, so 0 gives 0.2 and
     * MAX_BRIGHTNESS 80 gives 1.0.
     */
    public static float convertBrightnessValue(int brightnessValue) {
        return (20F + brightnessValue) / 100F;
    }
}
