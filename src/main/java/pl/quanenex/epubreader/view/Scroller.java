package pl.quanenex.epubreader.view;

import android.content.Context;
import android.view.animation.Interpolator;

/**
 * android.widget.Scroller that tells its listener, once, when a scroll or fling has ended or been
 * aborted.
 */
public class Scroller extends android.widget.Scroller {

    public interface ScrollerListener {
        void onScrollFinished();
    }

    private ScrollerListener mScrollerListener;
    private boolean mRunning;

    public Scroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    public void setScrollerListener(ScrollerListener listener) {
        mScrollerListener = listener;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        super.startScroll(startX, startY, dx, dy, duration);
        mRunning = true;
    }

    @Override
    public void fling(int startX, int startY, int velocityX, int velocityY,
                      int minX, int maxX, int minY, int maxY) {
        super.fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY);
        mRunning = true;
    }

    @Override
    public boolean computeScrollOffset() {
        // Callers poll this each frame. The first poll after the end triggers the callback, and
        // later polls find mRunning already false.
        boolean moving = super.computeScrollOffset();
        if (isFinished()) {
            notifyFinished();
        }
        return moving;
    }

    @Override
    public void abortAnimation() {
        super.abortAnimation();
        // Aborting a scroller that is not running sends no notice, because mRunning is already
        // false.
        notifyFinished();
    }

    private void notifyFinished() {
        if (mRunning) {
            mRunning = false;
            if (mScrollerListener != null) {
                mScrollerListener.onScrollFinished();
            }
        }
    }
}
