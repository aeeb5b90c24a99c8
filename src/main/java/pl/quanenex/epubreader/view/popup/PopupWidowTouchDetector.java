package pl.quanenex.epubreader.view.popup;

import android.content.Context;
import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

/**
 * Hit-tests touches on a popup against its content view and tells the listener which side they
 * fell on.
 */
public class PopupWidowTouchDetector extends GestureDetector.SimpleOnGestureListener implements View.OnTouchListener {

    private GestureDetector mDetector;

    private PopupWindow mWindow;

    private OnPopupWindowClickListener mClickListener;

    public PopupWidowTouchDetector(Context ctx, PopupWindow window) {
        mDetector = new GestureDetector(ctx, this);
        mWindow = window;
    }

    public void setClickListener(OnPopupWindowClickListener listener) {
        mClickListener = listener;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Every event, whatever its action, goes straight to the hit test below.
        return onSingleTapConfirmed(event);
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
        //With a listener set, touches inside the content are passed on to it;
        //all other touches are consumed here
        return mClickListener == null || !isInsideContent;
    }
}
