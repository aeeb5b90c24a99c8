/*
 * Each callback carries only the new value: font size and font as ints, brightness, scroll mode as
 * a string, and the skin.
 */
package pl.quanenex.epubreader.listener;

import pl.quanenex.epubreader.styles.Skin;

/**
 * Listener for changes of the reading options.
 */
public interface OnOptionsChangeListener {
    void onFontSizeChange(int fontSize);

    void onFontChange(int font);

    void onBrightnessChange(int brightness);

    void onScrollModeChange(String scrollMode);

    void onStyleChange(Skin skin);
}
