/*
 * Base for full-screen popups shown over a parent view. A subclass builds its layout and passes it
 * to setContentView in its constructor. show then applies the window settings and displays the
 * popup. A touch detector installed as the touch interceptor reports inside and outside clicks
 * back to this object, and an outside click dismisses by default.
 */
package pl.quanenex.epubreader.view.popup;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

public abstract class AbstractPopupWindow implements OnPopupWindowClickListener {

    private PopupWindow mWindow;
    protected Context mCtx;
    private View mParentView;

    public AbstractPopupWindow(Context ctx, View parent) {
        mCtx = ctx;
        mParentView = parent;
        mWindow = new PopupWindow(ctx);
        // The detector gets the same PopupWindow and reports taps to this instance through
        // OnPopupWindowClickListener.
        PopupWindowTouchDetector touchDetector = new PopupWindowTouchDetector(ctx, mWindow);
        touchDetector.setClickListener(this);
        mWindow.setTouchInterceptor(touchDetector);
    }

    @Override
    public void onClickInsideContent() {
        //do nothing
    }

    @Override
    public void onClickOutsideContent() {
        dismiss();
    }

    public void setContentView(View contentView) {
        mWindow.setContentView(contentView);
    }

    private void preShow() {
        // show fails at once with IllegalStateException when no content view was set, since there
        // would be nothing to display.
        if (null == mWindow.getContentView()) throw new IllegalStateException(
                "setContentView was not called with a view to display.");
        mWindow.setBackgroundDrawable(new BitmapDrawable());
        mWindow.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        mWindow.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        mWindow.setTouchable(true);
        mWindow.setFocusable(true);
        mWindow.setOutsideTouchable(true);
    }

    public void show() {
        preShow();
        // With no gravity, offset 0,0 and MATCH_PARENT size, the popup covers the window of the
        // parent view.
        mWindow.showAtLocation(mParentView, Gravity.NO_GRAVITY, 0, 0);
    }

    public void dismiss() {
        mWindow.dismiss();
    }

}
