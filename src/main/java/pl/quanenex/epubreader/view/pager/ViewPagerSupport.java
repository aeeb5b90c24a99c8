/*
 * Forwards common pager calls to whichever of the two pager types a plain View holds, so callers
 * can treat horizontal and vertical pagers alike. Each helper checks for MyViewPager first and
 * otherwise casts the view to MyVerticalViewPager.
 */
package pl.quanenex.epubreader.view.pager;

import android.view.View;

import pl.quanenex.epubreader.view.epub.EpubView;

public class ViewPagerSupport {

    public static void reloadChapters(View pager, boolean keepPage) {
        if (pager instanceof MyViewPager) {
            ((MyViewPager) pager).reloadChapters(keepPage);
        } else {
            ((MyVerticalViewPager) pager).reloadChapters(keepPage);
        }
    }

    public static void reload(View pager) {
        if (pager instanceof MyViewPager) {
            ((MyViewPager) pager).reload();
        } else {
            ((MyVerticalViewPager) pager).reload();
        }
    }

    public static void measurePageWidth(View pager) {
        if (pager instanceof MyViewPager) {
            ((MyViewPager) pager).measurePageWidth();
        } else {
            ((MyVerticalViewPager) pager).measurePageWidth();
        }
    }

    /**
     * Unlike the other helpers, this one checks both pager types and returns 0 for any other view
     * instead of casting it.
     */
    public static int getCurrentItem(View pager) {
        if (pager instanceof MyViewPager) {
            return ((MyViewPager) pager).getCurrentItem();
        } else if (pager instanceof MyVerticalViewPager) {
            return ((MyVerticalViewPager) pager).getCurrentItem();
        }
        return 0;
    }

    /**
     * The pager's current page view is cast to EpubView, so pagers passed here need EpubView
     * pages.
     */
    public static EpubView getCurrentView(View view) {
        if (view instanceof MyViewPager) {
            return (EpubView) ((MyViewPager) view).getCurrentView();
        } else {
            return (EpubView) ((MyVerticalViewPager) view).getCurrentView();
        }
    }

}
