/*
 * Shows a chapter as horizontal pages. A drag moves the content sideways within the chapter width,
 * and a release or fling snaps to a page edge through mScroller, which computeScroll animates
 * frame by frame. When an animation or a direct jump ends, scrollFinished records the page and, if
 * this view is the pager's current item at its first or last page, prepares the neighbouring
 * chapter. JavaScript callbacks parse their numbers on the bridge thread and post the view work to
 * the UI thread. onChapterMeasured sets mChapterSizeInPixels, which bounds every scroll, and
 * clears mIsLoading, which otherwise blocks firstPage and lastPage.
 */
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
import pl.quanenex.epubreader.view.pager.MyViewPager;

/**
 * This class extends EpubView and add new methods and overrides other to allow
 * horizontal scrolling through document
 */
public class EpubViewHorizontal extends EpubView {
	private static final String TAG = EpubViewHorizontal.class.getSimpleName();
	/**
	 * Pager that holds this chapter; scrollFinished dereferences it, so setParent must be called
	 * before any scroll ends.
	 */
	private MyViewPager mParent;

	public void setParent(MyViewPager parent) {
		this.mParent = parent;
	}

	public EpubViewHorizontal(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(getContext());
	}

	public EpubViewHorizontal(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(getContext());
	}

	public EpubViewHorizontal(Context context) {
		super(context);
		init(getContext());
	}


	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// The gesture detector sees each event first, so onFling can set mHasFling before
		// ACTION_UP is handled below.
		mGestureDetector.onTouchEvent(ev);
		final float x = ev.getX();
		final float y = ev.getY();
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A new touch cancels a running snap or page animation so the drag takes over.
			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
			}
			mLastMotionX = x;
			mMoveXLast = x;

			return super.onTouchEvent(ev);

		case MotionEvent.ACTION_MOVE:
			mScrollDiffX = (int) (x - mMoveXLast);
			if (mTouchState == TOUCH_STATE_REST) {
				checkStartScroll(y, x);
			} else if (mTouchState == TOUCH_STATE_SCROLLING) {
				// Positive when the finger moves left, which advances towards later pages.
				int deltaX = (int) (mLastMotionX - x);
				mLastMotionX = x;
				int currentX = getScrollX();
				int newX = currentX + deltaX;
				newX = Math.max(0, newX);
				// mChapterSizeInPixels holds the chapter width in pixels, so this is the left
				// edge of the last page. For example, 5 pages of 1080 px give 5400 and a limit of
				// 4320.
				newX = Math.min((mChapterSizeInPixels - mPageWidth), newX);
				// After clamping, this fails only when the chapter is narrower than one page: the
				// limit is negative, so no drag scroll happens.
				if (newX >= 0 && newX <= (mChapterSizeInPixels - mPageWidth)) {
					scrollTo(newX, 0);

				}
			}

			break;
		case MotionEvent.ACTION_UP:
			mScrollDiffX = 0;
			if (mHasFling) {
				// the fling gesture already started the page snap; the touch ends here all the same
				mHasFling = false;
				mTouchState = TOUCH_STATE_REST;
				endScroll();
				break;
			} else {

				if (mTouchState == TOUCH_STATE_SCROLLING) {
					final VelocityTracker velocityTracker = mVelocityTracker;
					velocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
					if (getScrollX() < 0) {
						scrollTo(0, 0);
					} else if (getScrollX() > mChapterSizeInPixels - mPageWidth) {
						scrollTo(mChapterSizeInPixels - mPageWidth, 0);

					} else {
						// Nearest-page snap: with 1080 px pages, scroll 1700 gives 1.57, rounded
						// to 2, difference 0.43 ≥ 0, so snap right to 2160; scroll 1400 gives
						// 1.30, rounded to 1, so snap left to 1080. Exactly on a page edge the
						// difference is 0, and the ceiling keeps the same page.
						double currentScrollInPageForm = Math.round(getScrollX() * 1.0f/ mPageWidth);
						double scrollInPages = getScrollX() * 1.0 / mPageWidth;
						if (currentScrollInPageForm - scrollInPages >= 0.0) {
							snapToPage(BOUND_RIGHT);
						} else {
							snapToPage(BOUND_LEFT);
						}
						
					}
					if (mVelocityTracker != null) {
						mVelocityTracker.recycle();
						mVelocityTracker = null;
					}

				}

			}

			// Reached for every release without a fling, taps included.
			mTouchState = TOUCH_STATE_REST;
			endScroll();
			return super.onTouchEvent(ev);

		case MotionEvent.ACTION_CANCEL:
			endScroll();
			mTouchState = TOUCH_STATE_REST;
			break;
		}

		// MOVE and CANCEL are consumed here and not passed on.
		return true;
	}

	@Override
	protected void lastPage() {
		// Ignored until onChapterMeasured clears mIsLoading.
		if (mIsLoading) {
			return;
		}
		if (mLast) {

			// Called when the scroll is past the last page's left edge; the floor snap brings it
			// back onto that page.
			snapToPage(BOUND_LEFT);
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

			// Called when the scroll is below 0; the ceiling snap brings it back to 0.
			snapToPage(BOUND_RIGHT);

		} else {
			scrollTo(0, 0);
		}
	}

	/*
	 * Check if scroll changed page in chapter
	 */
	@Override
	protected void scrollFinished(int deltaX) {
		setPageInChapter(getScrollX(),true);
		super.scrollFinished(deltaX);
		MyLog.d(TAG,String.format("scrollFinished chapter: %d, scroll: %d", getChapterNumber(), deltaX / mPageWidth));
		// The tag must hold an Integer equal to this chapter's pager index; only the visible
		// chapter prepares its neighbours. deltaX is the scroll position the callers pass, so 0 is
		// the first page.
		if (mParent.getCurrentItem() == (int) getTag()) {
			if (deltaX == 0) {
				mParent.setPreviousChapterToLastPage();
			}
			// At the last page, for example 5400 - 1080 = 4320.
			if (deltaX == (mChapterSizeInPixels - mPageWidth)) {
				mParent.setNextChapterToFirstPage();
			}
		}
	}

	/*
	 * scrolls to the last page of this chapter
	 */
	@Override
	public void scrollToLastPage() {
		scrollTo(mChapterSizeInPixels - mPageWidth, 0);

	}

	/*
	 * snap to next page in given direction (left, right)
	 */
	@Override
	protected void snapToPage(int dir) {
		mIsScrolling = true;

		MyLog.d(TAG,"snapToPage chapter: " + getChapterNumber() + " dir: " + dir);
		int newXPage;
		if (dir == BOUND_LEFT) {
			// With 1080 px pages and scroll 1700, the floor gives 1080 and the ceiling gives 2160.
			newXPage = (int) (Math.floor(getScrollX() * 1.0f / mPageWidth) * mPageWidth);
		} else {
			newXPage = (int) (Math.ceil(getScrollX() * 1.0f / mPageWidth) * mPageWidth);
		}
		final int delta = newXPage - getScrollX();
		// mIsScrolling makes computeScroll call scrollFinished once, when the 400 ms animation
		// ends.
		mScroller.startScroll(getScrollX(), 0, delta, 0, 400);
		invalidate();
	}

	/* (non-Javadoc)
	 * @see android.view.View#computeScroll()
	 */
	@Override
	public void computeScroll() {
		super.computeScroll();

		// Each frame scrolls to the scroller's position and redraws; the first frame after it ends
		// reports the finish and clears the flag.
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			invalidate();
		} else if(mIsScrolling){
			MyLog.i(TAG, "scrollFinished scroll: " + getScrollX() );
			scrollFinished(getScrollX());		
			mIsScrolling = false;	
		}
		
	}

	/*
	 * checks if toTouchState can be changed to scrolling (if touch was big
	 * enough)
	 */
	private void checkStartScroll(float y, float x) {
		final int xDiff = (int) Math.abs(x - mLastMotionX);

		// A move must exceed the touch slop before dragging starts, so taps and jitter do not
		// scroll.
		final boolean xMoved = xDiff > mTouchSlop;

		if (xMoved) {
			mTouchState = TOUCH_STATE_SCROLLING;
		}

	}

	/*
	 * Smooth scroll by to given direction
	 */
	@Override
	public void smoothScrollBy(int offsetInPages) {
		MyLog.d(TAG,"smoothScrollBy chapter: " + getChapterNumber()+ " pages: " + offsetInPages);
		mIsScrolling = true;
		// The distance is screen width times the offset, not mPageWidth, and it is not clamped to
		// the chapter bounds.
		mScroller.startScroll(getScrollX(), 0, new ScreenMeasurer(getContext()).screenWidthInPixel  * offsetInPages, 0, 1000);
		postInvalidate();
	}

	/* (non-Javadoc)
	 * @see pl.quanenex.epubreader.view.epub.EpubView#scrollBy(int)
	 */
	@Override
	public void scrollBy(int offsetInPages) {
		MyLog.d(TAG,"ScrollBy pages: " + offsetInPages);
		// This calls the two-argument View.scrollBy overload, not this method, so there is no
		// recursion.
		EpubViewHorizontal.this.scrollBy(new ScreenMeasurer(getContext()).screenWidthInPixel * offsetInPages,0);
		// There is no animation here, so computeScroll would not report this jump; it is reported
		// directly, with the position reached as computeScroll gives it.
		scrollFinished(getScrollX());
		invalidate();

	}

	@Override
	public boolean onFling(final MotionEvent e1, final MotionEvent e2, final float velocityX, final float velocityY) {
		MyLog.i(TAG, "gestureDetector fling: " + velocityX);

		// A fling outside the chapter returns to the edge page instead of turning a page.
		if (getScrollX() < 0) {
			firstPage();
		} else if (getScrollX() > mChapterSizeInPixels - mPageWidth) {
			lastPage();
		} else {
			// Positive velocity means a rightward swipe, so the floor snap goes back a page.
			// Flings at 500 px/s or slower leave mHasFling unset, so ACTION_UP snaps to the
			// nearest page instead.
			if (velocityX > 500.0f) {
				mHasFling = true;
				snapToPage(BOUND_LEFT);
			} else if (velocityX < -500.0f) {
				mHasFling = true;
				snapToPage(BOUND_RIGHT);
			}
		}

		return false;
	}

	/* (non-Javadoc)
	 * @see pl.quanenex.epubreader.view.epub.EpubView#scrollToPage(java.lang.String)
	 */
	@Override
	@JavascriptInterface
	public void scrollToPage(String page) {
		MyLog.d(TAG, "JS2JAVA scroll by: " + page);
		// Non-numeric input throws NumberFormatException. The bridge thread may not touch the
		// view, so the page is loaded on the UI thread.
		final int number = Integer.parseInt(page);
		post(new Runnable() {
			@Override
			public void run() {
				scrollToPage(number);
			}
		});
	}

	/* (non-Javadoc)
	 * @see pl.quanenex.epubreader.view.epub.EpubView#scrollToPage(int)
	 */
	@Override
	public void scrollToPage(int number) {
		// The move is made by loading the URL that JsHelper builds for this page number.
		loadUrl(JsHelper.goToPage(number));
	}

	
	
	/* (non-Javadoc)
	 * @see pl.quanenex.epubreader.view.epub.EpubView#onChapterMeasured(java.lang.String)
	 */
	@Override
	@JavascriptInterface
	public void onChapterMeasured(String pagesInChapter) {
		super.onChapterMeasured(pagesInChapter);
		MyLog.d(TAG,"measured chapter :" + pagesInChapter);
		if (pagesInChapter != null) {
			// Chapter width is the page count times the page width, for example 5 × 1080 = 5400.
			// Non-numeric input throws before mIsLoading is cleared.
			mChapterSizeInPixels = mPageWidth * Integer.parseInt(pagesInChapter);
			mIsLoading=false;
		}

	}

	@Override
	/*
	 * (non-Javadoc)
	 * @see pl.quanenex.epubreader.view.epub.EpubView#onScrollFinished()
	 */
	public void onScrollFinished() {
		MyLog.d(TAG, "onScrollFinished: " + getChapterNumber());
		
	}

	@JavascriptInterface
	@Override
	/* (non-Javadoc)
	 * @see pl.quanenex.epubreader.view.epub.EpubView#jsPageSet(java.lang.String)
	 */
	public void jsPageSet(String pageX) {
		MyLog.d(TAG,"jsPageSet before post x= " + pageX);
		// Parsed on the bridge thread, so bad input throws before anything is posted.
		final int scrollX = Integer.parseInt(pageX);
		EpubViewHorizontal.this.post(new Runnable() {

			@Override
			public void run() {

				// From KitKat on, the value is scaled by the screen density before it is stored as
				// a position; older versions store it as is.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					ScreenMeasurer screen = new ScreenMeasurer(EpubViewHorizontal.this.getContext());
					EpubViewHorizontal.this.setPageInChapter((int) (scrollX * screen.screenDensity), true);
				} else {
					EpubViewHorizontal.this.setPageInChapter(scrollX, true);
				}

				// The pager is told only after the page is stored, and the offsets are
				// recalculated after that.
				chaptersPager.notifyPage(EpubViewHorizontal.this);
				calculateOffsets();
			}
		});
		

	}
}
