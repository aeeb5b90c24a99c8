package pl.quanenex.epubreader.view.pager;

import android.support.v4.view.PagerAdapter;

/**
 * Adapter of a VerticalViewPager. Pages are made and removed as for any support ViewPager; only the
 * pager turns them on the vertical axis.
 */
public abstract class VerticalPagerAdapter extends PagerAdapter {
}
