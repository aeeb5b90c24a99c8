/*
 * Pages vertically by feeding the support ViewPager swapped coordinates instead of changing its
 * layout. Each touch event goes through swapXY before the base class sees it, so a vertical drag
 * drives the normal horizontal paging logic. The transformer then moves each page from its
 * horizontal slot to the matching vertical one. Because one MotionEvent object is shared, the
 * intercept path swaps it back before the children get it.
 */
package pl.quanenex.epubreader.view.pager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Support ViewPager turned on its side: pages are laid out horizontally as usual, a page
 * transformer moves them under each other, and touch events reach the pager with X and Y swapped.
 * Subclasses see the real coordinates in their own touch handlers.
 */
public class VerticalViewPager extends ViewPager {

    public VerticalViewPager(Context context) {
        super(context);
        init();
    }

    public VerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Reverse drawing order is requested, and over-scroll is turned off so the base class
        // draws no edge glow.
        setPageTransformer(true, new VerticalPageTransformer());
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    /**
     * The pager calls this with the vertical drag as dy. The pages themselves are hit-tested by the
     * base class; a page is asked whether it can still scroll vertically.
     */
    @Override
    protected boolean canScroll(View v, boolean checkV, int dy, int x, int y) {
        if (v == this) {
            return super.canScroll(v, checkV, dy, x, y);
        }
        // Only the page view itself is checked, not its descendants; a downward drag (dy > 0) asks
        // whether the page can still scroll up.
        return checkV && v.canScrollVertically(-dy);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean intercepted = super.onInterceptTouchEvent(swapXY(ev));
        // Children get the event back in their own coordinates.
        swapXY(ev);
        return intercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return super.onTouchEvent(swapXY(ev));
    }

    /**
     * Swaps X and Y, scaled so that each stays inside the pager's bounds. Applying it twice gives
     * the event back.
     */
    private MotionEvent swapXY(MotionEvent ev) {
        float width = getWidth();
        float height = getHeight();
        if (width > 0 && height > 0) {
            // Example on a 1000 x 2000 pager: a touch at (100, 500) becomes (250, 200), since
            // 500/2000 of the width is 250 and 100/1000 of the height is 200.
            ev.setLocation((ev.getY() / height) * width, (ev.getX() / width) * height);
        }
        return ev;
    }

    private static class VerticalPageTransformer implements ViewPager.PageTransformer {

        @Override
        public void transformPage(View page, float position) {
            if (position <= -1 || position >= 1) {
                // Off screen: keeps a neighbour from showing through while it is not in view.
                page.setAlpha(0);
            } else {
                page.setAlpha(1);
                // Cancels the horizontal slide and moves the page vertically instead.
                page.setTranslationX(page.getWidth() * -position);
                page.setTranslationY(position * page.getHeight());
            }
        }
    }
}
