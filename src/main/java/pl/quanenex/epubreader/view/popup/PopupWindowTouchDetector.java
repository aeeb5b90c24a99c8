/*
 * Turns raw touches on a popup into tap decisions. onTouch feeds every event to a GestureDetector
 * that calls back into this object, and only a confirmed single tap is hit-tested against the
 * content view's box. The result goes to the optional listener as a tap inside or outside the
 * content.
 */
package pl.quanenex.epubreader.view.popup;

import android.content.Context;
import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

/**
 * Hit-tests taps on a popup against its content view and tells the listener which side they
 * fell on.
 */
public class PopupWindowTouchDetector extends GestureDetector.SimpleOnGestureListener implements View.OnTouchListener {

    private GestureDetector mDetector;

    private PopupWindow mWindow;

    private OnPopupWindowClickListener mClickListener;

    public PopupWindowTouchDetector(Context ctx, PopupWindow window) {
        // The detector reports its gestures to this object, so onSingleTapConfirmed below is the
        // detector's callback; it fires only after the double-tap timeout passes without a second
        // tap.
        mDetector = new GestureDetector(ctx, this);
        mWindow = window;
    }

    public void setClickListener(OnPopupWindowClickListener listener) {
        mClickListener = listener;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The gesture detector sees every event and runs the hit test below only for a confirmed
        // tap; drags go on to the popup's content.
        return mDetector.onTouchEvent(event);
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent event) {
        boolean isInsideContent = false;
        float x = event.getX();
        float y = event.getY();

        Rect hitRect = new Rect();

        View contentView = mWindow.getContentView();
        contentView.getLocalVisibleRect(hitRect);

        // Bounds are exclusive, so a touch exactly on an edge counts as outside. The box is the
        // content view's position and size.
        boolean insideWebX = x > contentView.getX() && x < contentView.getX() + contentView.getWidth();
        boolean insideWebY = y > contentView.getY() && y < contentView.getY() + contentView.getHeight();
        isInsideContent = insideWebX && insideWebY;
        if (null != mClickListener) {
            if (isInsideContent) {
                mClickListener.onClickInsideContent();
            } else {
                mClickListener.onClickOutsideContent();
            }
        }
        //With a listener set, taps inside the content count as not handled here;
        //all other taps as handled
        return mClickListener == null || !isInsideContent;
    }
}
