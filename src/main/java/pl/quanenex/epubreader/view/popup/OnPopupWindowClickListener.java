/*
 * Callbacks for taps inside or outside a popup's content view.
 */
package pl.quanenex.epubreader.view.popup;

public interface OnPopupWindowClickListener {

    void onClickInsideContent();

    void onClickOutsideContent();
}
