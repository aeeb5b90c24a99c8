package pl.quanenex.epubreader.view.pager;

import android.support.v4.view.ViewPager;

import pl.quanenex.epubreader.activity.ReadingActivity;

/**
 * Sets up the chapter view that a pager has just selected as the current one.
 */
public class OnEpubPageChangeListener implements ViewPager.OnPageChangeListener {

    private ReadingActivity mActivity;

    public OnEpubPageChangeListener(ReadingActivity activity) {
        mActivity = activity;
    }

    @Override
    public void onPageSelected(int position) {
        // The selected position is not passed on, since setUpEpubView takes no argument.
        mActivity.setUpEpubView();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
