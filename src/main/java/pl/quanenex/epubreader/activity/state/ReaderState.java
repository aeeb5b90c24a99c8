/*
 * Holds the reader's display settings and screen facts. The constructor reads font, size, skin,
 * margin, brightness and scroll type from SharedPreferencesHelper, and reads screen size and
 * orientation from ScreenMeasurer. Setters that take a Context write the preference first and then
 * update the field, so the value survives restarts. The other setters change only this object. The
 * class is Serializable so it can be passed around as a whole.
 */
package pl.quanenex.epubreader.activity.state;

import android.content.Context;

import java.io.Serializable;

import pl.quanenex.epubreader.styles.Font;
import pl.quanenex.epubreader.styles.Skin;
import pl.quanenex.epubreader.styles.Styles;
import pl.quanenex.epubreader.utils.ScreenMeasurer;
import pl.quanenex.epubreader.utils.SharedPreferencesHelper;

public class ReaderState implements Serializable {
    public static final String TAG = ReaderState.class.getSimpleName();
    public static final String BUNDLE_READER_STATE = "readerState";
    public static final String SCREEN_VERTICAL = "v";
    public static final String SCREEN_HORIZONTAL = "h";
    public static final int DEVICE_TYPE_SMARTPHONE = 0;
    public static final int DEVICE_TYPE_TABLET = 1;
    /**
     * The default applies only until the constructor replaces it with the stored size.
     */
    private int fontSize = Styles.FONT_SIZE_DEFAULT;
    private Font font;
    private Skin skin;
    private int margin;
    private String scrollType;
    private String orientation;
    private int deviceType;
    private int brightness;
    private boolean controlsOn;
    private int screenWidth;
    private int screenHeight;

    private boolean isMeasuring;

    public ReaderState(Context context) {
        SharedPreferencesHelper sharedPrefHelper = SharedPreferencesHelper.getInstance(context);
        scrollType = sharedPrefHelper.getScrollType();
        font = sharedPrefHelper.getFont();
        fontSize = sharedPrefHelper.getFontSize();
        skin = sharedPrefHelper.getSkin();
        margin = sharedPrefHelper.getMargin();
        brightness = sharedPrefHelper.getBrightness();
        ScreenMeasurer screenMeasurer = new ScreenMeasurer(context);
        screenWidth = screenMeasurer.screenWidthInPixel;
        screenHeight = screenMeasurer.screenHeightInPixel;
        // Always set to tablet here, whatever the screen measures; only setDeviceType changes it.
        deviceType = DEVICE_TYPE_TABLET;
        // Captured once at construction; an orientation change needs setOrientation or a new
        // instance.
        orientation = screenMeasurer.isVertical() ? SCREEN_VERTICAL : SCREEN_HORIZONTAL;
    }

    public int getFontSize() {
        return fontSize;
    }

    public void setFontSize(Context context, int fontSize) {
        SharedPreferencesHelper.getInstance(context).setInt(SharedPreferencesHelper.SP_KEY_CSS_FONT_SIZE, fontSize);
        this.fontSize = fontSize;
    }

    public Font getFont() {
        return font;
    }

    /**
     * The preference stores the ordinal, and the field is rebuilt from it through Font.fromInt.
     */
    public void setFont(Context context, int fontInOrdinal) {
        SharedPreferencesHelper.getInstance(context).setInt(SharedPreferencesHelper.SP_KEY_CSS_FONT, fontInOrdinal);
        this.font = Font.fromInt(fontInOrdinal);
    }

    /**
     * A null font reports 0, the same ordinal as the first Font constant.
     */
    public int getFontOrdinal() {
        return font == null ? 0 : font.ordinal();
    }

    public Skin getSkin() {
        return skin;
    }

    public void setSkin(Context context, Skin skin) {
        SharedPreferencesHelper.getInstance(context).setSkin(skin);
        this.skin = skin;
    }

    public int getSkinOrdinal() {
        return skin == null ? 0 : skin.ordinal();
    }

    public int getMargin() {
        return margin;
    }

    /**
     * Kept only in memory, unlike font, size, skin, scroll type and brightness, which are also
     * persisted.
     */
    public void setMargin(int margin) {
        this.margin = margin;
    }

    public String getScrollType() {
        return scrollType;
    }

    public void setScrollType(Context context, String scrollType) {
        SharedPreferencesHelper.getInstance(context).setStringSharedPrefs(SharedPreferencesHelper.SP_KEY_SCROLL_TYPE, scrollType);
        this.scrollType = scrollType;
    }

    public String getOrientation() {
        return orientation;
    }

    public void setOrientation(String orientation) {
        this.orientation = orientation;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public int getBrightness() {
        return brightness;
    }

    public void setBrightness(Context context, int brightness) {
        SharedPreferencesHelper.getInstance(context).setInt(SharedPreferencesHelper.SP_KEY_BRIGHTNESS, brightness);
        this.brightness = brightness;
    }

    public boolean isControlsOn() {
        return controlsOn;
    }

    public void setControlsOn(boolean controlsOn) {
        this.controlsOn = controlsOn;
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    public void setScreenWidth(int screenWidth) {
        this.screenWidth = screenWidth;
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    public void setScreenHeight(int screenHeight) {
        this.screenHeight = screenHeight;
    }

    /**
     * Throws NullPointerException if orientation is null; any value other than SCREEN_VERTICAL
     * counts as horizontal.
     */
    public boolean screenOrientationIsVertical() {
        return orientation.equals(SCREEN_VERTICAL);
    }

    public boolean screenOrientationIsHorizontal() {
        return !screenOrientationIsVertical();
    }

    /**
     * Scroll type reuses the orientation codes, so only SCREEN_HORIZONTAL means horizontal
     * scrolling; any other value is treated as vertical, and a null value throws.
     */
    public boolean scrollIsHorizontal() {
        return scrollType.equals(SCREEN_HORIZONTAL);
    }

    public boolean scrollIsVertical() {
        return !scrollIsHorizontal();
    }

    public boolean deviceIsTablet() {
        return deviceType == DEVICE_TYPE_TABLET;
    }

    public boolean isMeasuring() {
        return isMeasuring;
    }

    /**
     * Set from outside; no method in this class reads it.
     */
    public void setIsMeasuring(boolean isMeasuring) {
        this.isMeasuring = isMeasuring;
    }
}
