package pl.quanenex.epubreader.view.epub;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.webkit.JavascriptInterface;

import pl.quanenex.epubreader.debug.MyLog;
import pl.quanenex.epubreader.js.JsHelper;
import pl.quanenex.epubreader.utils.ScreenMeasurer;
import pl.quanenex.epubreader.view.pager.MyVerticalViewPager;

/**
 * This class extends EpubView and add new methods and overrides other to allow
 * vertical scrolling through document
 */
public class EpubViewVertical extends EpubView {
	private static final String TAG = EpubViewVertical.class.getSimpleName();
	/**
	 * Cap for fling speed in pixels per second, applied by limitVelocity.
	 */
	private static final int MAX_SCROLL_VELOCITY = 1000;
	MyVerticalViewPager mParent;

	public void setParent(MyVerticalViewPager parent) {
		this.mParent = parent;

	}

	public EpubViewVertical(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(getContext());
	}

	public EpubViewVertical(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(getContext());
	}

	public EpubViewVertical(Context context) {
		super(context);
		init(getContext());
	}
	
	/**
	 * Unlike the horizontal view, release does not snap. Drags and flings leave the view at any
	 * offset within the chapter.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Runs first so onFling can set mHasFling before ACTION_UP reaches actionUp.
		mGestureDetector.onTouchEvent(ev);
		final float x = ev.getX(), y = ev.getY();

		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);
		switch (ev.getAction()) {

		case MotionEvent.ACTION_DOWN:
			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
			}

			mLastMotionY = y;
			mMoveYLast = y;
			return super.onTouchEvent(ev);

		case MotionEvent.ACTION_MOVE:
			actionMove(x, y);
			
			break;

			
		case MotionEvent.ACTION_UP:
			return actionUp(ev);
			
		case MotionEvent.ACTION_CANCEL:
			mTouchState = TOUCH_STATE_REST;
			endScroll();
			break;
		}

		return true;
	}

	/**
	 * Moves web view
	 * @param x
	 * @param y
	 */
	private void actionMove(final float x, final float y) {
		mScrollDiffY = (int) (y - mMoveYLast);

		if (mTouchState == TOUCH_STATE_REST) {

			checkStartScroll(y, x);

		} else if (mTouchState == TOUCH_STATE_SCROLLING) {
			final int deltaY = (int) (mLastMotionY - y);
			mLastMotionY = y;
			final int currentY = getScrollY();
			int newY = currentY + deltaY;
			newY = Math.max(0, newY);
			// mChapterSizeInPixels is the chapter height in pixels, so this is the top of the
			// last page.
			newY = Math.min((mChapterSizeInPixels - mPageHeight), newY);
			if (newY >= 0 && newY <= (mChapterSizeInPixels - mPageHeight)) {
				scrollTo(0, newY);
			}

		}
	}
	
	private boolean actionUp(final MotionEvent ev) {
		mScrollDiffY = 0;
		// After a fling, the scroller owns the motion. The event is not passed to super, and the
		// touch state is left as is.
		if (mHasFling) {
			mHasFling = false;
		} else {
			// Records the page reached by the drag before any bound correction.
			scrollFinished(getScrollY());
			if (mTouchState == TOUCH_STATE_SCROLLING) {

				final VelocityTracker velocityTracker = mVelocityTracker;
				velocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);

				// Only offsets past either end are corrected; positions inside the chapter are
				// kept.
				if (getScrollY() < 0) {
					firstPage();
				} else if (getScrollY() > mChapterSizeInPixels - mPageHeight) {
					lastPage();
				}
				if (mVelocityTracker != null) {
					mVelocityTracker.recycle();
					mVelocityTracker = null;
				}

			}

			mTouchState = TOUCH_STATE_REST;
			endScroll();

			return super.onTouchEvent(ev);
		}
		return false;
	}

	@Override
	protected void lastPage() {
		if (mIsLoading) {
			return;
		}
		if (mLast) {

			snapToPage(BOUND_TOP);
		} else {
		scrollTo(0, 0);
		}
	}

	@Override
	protected void firstPage() {
		if (mIsLoading) {
			return;
		}
		if (mFirst) {
			snapToPage(BOUND_BOTTOM);
		}
	}

	/*
	 * snap to next page in given direction (top, bottom)
	 */
	@Override
	protected void snapToPage(int dir) {
		mIsScrolling = true;
		MyLog.d(TAG,new StringBuilder().append("snapToPage dir ").append((dir == BOUND_TOP) ? "BOUND_TOP" : "BOUND_BOTTOM").append(" ").toString());

		int newYPage;
		// BOUND_TOP floors to the page edge at or above scrollY. BOUND_BOTTOM ceils to the one at
		// or below it.
		if (dir == BOUND_TOP) {
			newYPage = (int) (Math.floor(getScrollY() * 1.0f / mPageHeight) * mPageHeight);
		} else {
			newYPage = (int) (Math.ceil(getScrollY() * 1.0f / mPageHeight) * mPageHeight);
		}
		final int delta = newYPage - getScrollY();
		mScroller.startScroll( 0, getScrollY(), 0, delta, 400);
		invalidate();

	}

	/* (non-Javadoc)
	 * @see android.view.View#computeScroll()
	 */
	@Override
	public void computeScroll() {
		super.computeScroll();

		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			invalidate();
		} else if (mIsScrolling) {
			MyLog.i(TAG,"scrollFinished: " + getScrollY());
			scrollFinished(getScrollY());
			mIsScrolling = false;
		}
	}

	/*
	 * Check if scroll changed page in chapter
	 */
	@Override
	protected void scrollFinished(int dy) {
		setPageInChapter(getScrollY(),false);
		super.scrollFinished(dy);
	}

	/*
	 * checks if toTouchState can be changed to scrolling (if touch was big
	 * enough)
	 */
	private void checkStartScroll(float y, float x) {
		final int yDiff = (int) Math.abs(y - mLastMotionY);

		final boolean yMoved = yDiff > mTouchSlop;

		if (yMoved) {
			mTouchState = TOUCH_STATE_SCROLLING;
		}

	}

	/*
	 * Smooth scroll by to given direction
	 */
	@Override
	public void smoothScrollBy(int heightInPages) {
		mIsScrolling = true;
		// For example, 2 pages × 1920 px = 3840 px.
		final int dy = heightInPages *  new ScreenMeasurer(getContext()).screenHeightInPixel;
		MyLog.d(TAG, "smoothScrollBy pages: " + heightInPages + "pixels: " + dy);
		mScroller.startScroll(0, getScrollY(), 0, dy, 1000);
		postInvalidate();

	}

	/* (non-Javadoc)
	 * @see pl.quanenex.epubreader.view.epub.EpubView#scrollBy(int)
	 */
	@Override
	public void scrollBy(int offsetInPages) {
		MyLog.d(TAG, "scrollBy pages: " + offsetInPages);

		// There is no animation and mIsScrolling is not set, so the jump is reported directly,
		// with the position reached.
		scrollBy(0, offsetInPages * new ScreenMeasurer(getContext()).screenHeightInPixel);
		scrollFinished(getScrollY());
		invalidate();
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		if (getScrollY() < 0) {
			firstPage();
		} else if (getScrollY() > mChapterSizeInPixels - mPageHeight) {
			lastPage();
		} else {
			MyLog.i(TAG, "gestureDetector fling: " + velocityY);
			mHasFling = true;
			mIsScrolling = true;
			int limitedVelocity = limitVelocity(velocityY);
			int startX = getScrollX();
			int startY = getScrollY();
			// The fling stays between 0 and the top of the last page, and it stops wherever it
			// ends, not on a page edge.
			mScroller.fling(startX, startY, 0, limitedVelocity, 0, 0, 0, mChapterSizeInPixels - mPageHeight);
		}
		return true;
	}

	private int limitVelocity(float velocityY) {
		// The sign is flipped because a downward swipe gives positive velocity but must lower
		// scrollY. For example, 2500 gives -1000 and -300 gives 300.
		int sign = (int) Math.signum(velocityY);
		velocityY = Math.min(Math.abs(velocityY), MAX_SCROLL_VELOCITY);
		return (int) (-sign * velocityY);
	}

	@Override
	/* (non-Javadoc)
	 * @see pl.quanenex.epubreader.view.epub.EpubView#scrollToPage(java.lang.String)
	 */
	@JavascriptInterface
	public void scrollToPage(String page) {
		MyLog.d(TAG, "JS2JAVA scroll by: " + page);
		final int pages = Integer.parseInt(page);
		// The number is used as a page offset from the current position, not as an absolute page.
		// The scroller is the UI thread's, so the bridge thread hands the scroll over to it.
		post(new Runnable() {
			@Override
			public void run() {
				smoothScrollBy(pages);
			}
		});
	}

	@JavascriptInterface
	public void scrollToPlace(String place) {
		MyLog.d(TAG, "JS2JAVA scroll to: " + place);
		int number = Integer.parseInt(place);
		

		// Align to grid
		number = (number / new ScreenMeasurer(getContext()).screenHeightInPixel) * new ScreenMeasurer(getContext()).screenHeightInPixel;
		// Integer division rounds down to a multiple of the screen height: with 1920 px, 5000
		// becomes 3840. mIsScrolling is not set, so no scrollFinished follows this animation. The
		// scroll starts on the UI thread, which owns the scroller.
		final int target = number;
		post(new Runnable() {
			@Override
			public void run() {
				mScroller.startScroll(0, getScrollY(), 0, target - getScrollY(), 1000);
				postInvalidate();
			}
		});
	}

	@Override
	@JavascriptInterface
	public void onChapterMeasured(String pagesInChapter) {
		super.onChapterMeasured(pagesInChapter);
		if (pagesInChapter != null) {
			mIsLoading=false;
			// For example, 12 pages × 1600 px = 19200 px. A null count keeps mIsLoading set.
			mChapterSizeInPixels =mPageHeight * Integer.parseInt(pagesInChapter);
			MyLog.d(TAG, "measuredChapter :" +  (mChapterSizeInPixels / mPageHeight) +" *  " + mPageHeight + " = " + mChapterSizeInPixels);
		}

	}

	@Override
	public void scrollToPage(int number) {
		loadUrl(JsHelper.goToPage(number));
	}

	@Override
	public void scrollToLastPage() {
		
	}

	@Override
	public void onScrollFinished() {
		
	}

	
	@JavascriptInterface
	@Override
	/* (non-Javadoc)
	 * @see pl.quanenex.epubreader.view.epub.EpubView#jsPageSet(java.lang.String)
	 */
	public void jsPageSet(String pageY) {
		MyLog.d(TAG,"jsPageSet before post y= " + getScrollX());
		final int scrollY = Integer.parseInt(pageY);
		// Bridge calls arrive off the UI thread, so view state is changed only in the posted
		// runnable. A non-numeric value throws before posting.
		EpubViewVertical.this.post(new Runnable() {

			@Override
			public void run() {

				// From KITKAT on, the value from JavaScript is scaled by screen density before
				// use; older versions use it as is.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					ScreenMeasurer screen = new ScreenMeasurer(EpubViewVertical.this.getContext());
					EpubViewVertical.this.setPageInChapter((int) (scrollY * screen.screenDensity), false);
				} else {
					EpubViewVertical.this.setPageInChapter(scrollY, false);
				}
				// This already runs on the UI thread, so runOnUiThread runs notifyPage at once,
				// before calculateOffsets.
				EpubViewVertical.this.mActivity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						chaptersPager.notifyPage(EpubViewVertical.this);
					}
				});
				
				calculateOffsets();
			}
		});
	}
}
