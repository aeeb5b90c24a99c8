/*
 * Takes a one-time snapshot of the display size in pixels and in dp, plus the density. The
 * Activity constructor reads the size from the window's default display, while the Context
 * constructor reads the resource display metrics. The public fields are not refreshed after
 * construction.
 */
package pl.quanenex.epubreader.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * Provide set of methods used for screen measurements
 */
public class ScreenMeasurer {
    /**
     * Dp values are pixels divided by density, truncated toward zero. For example, 1080 px at
     * density 2.75 gives 392.7, which becomes 392.
     */
    public int screenWidthInPixel = 0;
    public int screenHeightInPixel = 0;
    public int screenWidthInDip = 0;
    public int screenHeightInDip = 0;
    public float screenDensity = 0.0f;
    /**
     * Set with a strict comparison, so a square screen stores false here while isVertical returns
     * true.
     */
    public boolean vertical;

    @SuppressLint("NewApi")
    public ScreenMeasurer(Activity activity) {
		Point size = new Point();
		WindowManager windowManager = activity.getWindowManager();

		windowManager.getDefaultDisplay().getSize(size);
		screenWidthInPixel = size.x;
		screenHeightInPixel = size.y;

		// Density comes from the application context's resources, not from the display that gave
		// the size.
		float scale = activity.getApplicationContext().getResources().getDisplayMetrics().density;
		screenDensity = scale;
		screenWidthInDip = (int) (screenWidthInPixel / scale);
		screenHeightInDip = (int) (screenHeightInPixel / scale);
        vertical = screenHeightInPixel > screenWidthInPixel;
    }

	public ScreenMeasurer(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		screenWidthInPixel = metrics.widthPixels;
		screenHeightInPixel = metrics.heightPixels;

		screenWidthInDip = (int) (screenWidthInPixel / metrics.density);
		screenHeightInDip = (int) (screenHeightInPixel / metrics.density);
		screenDensity = metrics.density;

		vertical = screenHeightInPixel > screenWidthInPixel;
	}

    /**
     * Gets the orientation of the screen
     */
    public boolean isVertical() {
        // Computed from the pixel fields rather than the stored flag, with equal sides counting as
        // vertical.
        return screenHeightInPixel >= screenWidthInPixel;
    }

    /**
     * Gets the orientation of the screen
     */
    public boolean isHorizontal() {
        return !isVertical();
    }

}
