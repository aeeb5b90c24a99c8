/*
 * Abstract page seek bar that maps a page index in mProgress, from 0 to mMax, to its drawing and
 * touch handling. Subclasses supply the layout and painting through drawProgressBar, drawSeekBar
 * and setTextBoxSizeForCurrentText. onDraw reads the view size on the first draw, then picks the
 * subclass drawing for the current mState. Subclasses pass touch coordinates to startTouch and
 * trackMovement, which turn them into progress and call setProgress to schedule a redraw;
 * stopTouch tells the registered listener. The chapter title for the current page comes from the
 * TOC references, is cached for the last page asked, and long titles are cut to fit with "..." and
 * cached by full title.
 */
package pl.quanenex.epubreader.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pl.quanenex.epubreader.R;
import pl.quanenex.epubreader.book.ExtendedTOCReference;
import pl.quanenex.epubreader.debug.MyLog;

public abstract class CustomSeekbar extends View implements View.OnTouchListener{

	public static final int STATE_PROGRESS = 0;
	public static final int STATE_USER = 1;
	public static final int DOT_INTERVAL = 10;
	
	// rects
	protected Rect mChapterTextRect;
	protected Rect mPageTextRect;
	protected Rect mPaintPageRect;
	// text
	protected String mPageText;
	protected String mDoublePageText;
	protected String mChapterName;
	// images
	protected Bitmap mThumb;
	protected Bitmap mDot;

	// paints
	protected Paint mTextBoxPaint;
	
	// dimensions
	protected int mHeightOfView;
	protected int mWidthOfView;
	protected int mHalfHeightOfView;
	protected int mWidthOfTextBox;
	protected int mHeightOfTextBox;
	protected int mMinWidthOfTextBox;
	protected int mMaxWidthOfChapterText;
	protected int mSideMargin;
	protected int mTotalDots;
	// properties
	protected float mChapterTextSize;
	protected float mPageTextSize;
	protected int mChapterTextX;
	protected int mChapterTextY;
	protected int mPageTextX;
	protected int mPageTextY;
	/**
	 * In STATE_PROGRESS onDraw calls drawProgressBar; in STATE_USER it calls drawSeekBar. Any
	 * other value draws nothing.
	 */
	protected int mState = STATE_USER;
	protected int mProgress = 0;
	protected int mMax = 100;
	protected int[] mChaptersSize;
	
	// flags and others
	protected Map<String, String> mShortNamesOfChapters = new HashMap<String, String>();
	protected List<ExtendedTOCReference> mRefs = new ArrayList<ExtendedTOCReference>();
	/**
	 * False until the first onDraw has read the view's width and height. resetView clears it so
	 * the sizes are read again.
	 */
	protected boolean mInit = false;
	protected boolean mDoubleColumn = false;
	
	/**
	 * Page and reference from the last getNameChapterForPage lookup. -1 means nothing is cached
	 * yet.
	 */
	private int mLastPage = -1;
	private ExtendedTOCReference mLastExtendedTOC = null;

	private OnSeekBarChangeListener mOnSeekBarChangeListener;

	public interface OnSeekBarChangeListener {
		void onStopTrackingTouch(View seekBar);
	}
	
	public void setOnSeekbarChangeListener(OnSeekBarChangeListener onSeekBarChangeListener){
		mOnSeekBarChangeListener = onSeekBarChangeListener;
	}
	
	
	/**
	 * The list must be sorted by starting page, because the chapter lookup scans it in order and
	 * stops at the first reference that starts at or after the page.
	 */
	public void setBookForSeekBar(List<ExtendedTOCReference> references){
		mRefs = references;
		// The cached chapter belongs to the old references.
		mLastPage = -1;
	}
	
	public void setBookChapters(int[] chaptersSize){
		mChaptersSize = chaptersSize;
	}
	
	public void setDoubleColumn(boolean doubleColumn) {
		mDoubleColumn = doubleColumn;
	}
	
	public CustomSeekbar(Context context) {
		super(context);
		init();
	}

	public CustomSeekbar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CustomSeekbar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	/**
	 * Returns the title of the last reference whose starting page is strictly below page, or the
	 * first reference if none is below. With starts 0, 10 and 25, page 12 gives the second title,
	 * page 10 gives the first, and page 0 gives the first. Any exception is swallowed and yields
	 * "".
	 */
	private String getNameChapterForPage(int page){
		String title = "";
		try{
			// for performance
			if(page == mLastPage){
				return mLastExtendedTOC.getTocReference().getTitle();
			}else{
				mLastPage = page;
			}
			
			// With a single reference, every page maps to its title, so the scan is skipped.
			if(mRefs.size() == 1){
				mLastExtendedTOC = mRefs.get(0);
				return (title = mLastExtendedTOC.getTocReference().getTitle());
			}
			
			boolean first = true;
			for(ExtendedTOCReference extendedTOC : mRefs){
				int startingPage = extendedTOC.getStartingPage();
				
				if(startingPage < page){
					mLastExtendedTOC = extendedTOC;
					first = false;
				}else{
					// The very first reference already starts at or after page, so page comes
					// before every later start and belongs to the first entry.
					if(first){
						mLastExtendedTOC = extendedTOC;
						return (title = extendedTOC.getTocReference().getTitle());
					}else{
						return (title = mLastExtendedTOC.getTocReference().getTitle());
					}
				} 
			}
			// page lies in the last chapter
			if(!first){
				return (title = mLastExtendedTOC.getTocReference().getTitle());
			}
		}catch(Exception e){
			
		}
		return title;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return super.onTouchEvent(event);
	}

	protected void init() {
		Drawable dotDrawable = getResources().getDrawable(R.drawable.dot_small);
		mDot = ((BitmapDrawable) dotDrawable).getBitmap();
		Drawable thumbDrawable = getResources().getDrawable(R.drawable.dot_handle);
		mThumb = ((BitmapDrawable) thumbDrawable).getBitmap();

		float scale = getContext().getResources().getDisplayMetrics().density;
		// Converts dp to pixels, rounded to the nearest whole number: at density 1.5, 20 * 1.5 +
		// 0.5 = 30.5, which truncates to 30.
		mChapterTextSize = (int) ((20 * scale) + 0.5f);
		mPageTextSize = (int) ((12 * scale) + 0.5f);
		
		mPageText = "Page";
		mDoublePageText = "Pages";
		
		// The paint starts fully transparent, so the text box stays invisible until showSeekBar is
		// called.
		setMainTextPaint();
		setOnTouchListener(this);
	}

	/**
	 * Sets mChapterName and mChapterTextRect for the current page. Titles wider than
	 * mMaxWidthOfChapterText are cut down one character at a time, with the "..." put back each
	 * pass, until the measured width fits.
	 */
	protected void setRightSizeForChapterText() {
		String name = getNameChapterForPage(mProgress);
		Rect temp = getTextBounds(name, null);
		if (temp.width() > mMaxWidthOfChapterText) {
			if (!mShortNamesOfChapters.containsKey(name)) {
				String tempName = name;
				while (temp.width() > mMaxWidthOfChapterText) {
					// The "..." added on the previous pass is stripped first, so only one ellipsis
					// is ever on the end.
					if (tempName.contains("...")) {
						tempName = tempName.substring(0,
								tempName.length() - 3);
					}
					if (tempName.length() > 1) {
						tempName = tempName.substring(0,
								tempName.length() - 1);
						tempName += "...";
					}
					temp = getTextBounds(tempName, null);
				}
				// The cache is keyed by the full title, so a later call measures the short form
				// only once instead of rerunning the loop.
				mShortNamesOfChapters.put(name, tempName);
				mChapterName = tempName;
			} else {
				mChapterName = mShortNamesOfChapters.get(name);
				temp = getTextBounds(mChapterName, null);
			}
		} else {
			mChapterName = name;
		}
		mChapterTextRect = temp;
	}
	
	private void setMainTextPaint() {
		mTextBoxPaint = new Paint();
		mTextBoxPaint.setAntiAlias(true);
		mTextBoxPaint.setFilterBitmap(true);
		mTextBoxPaint.setAlpha(0);
		mTextBoxPaint.setColor(Color.TRANSPARENT);
		mTextBoxPaint.setTextSize(mChapterTextSize);
	}

	/**
	 * Runs from onDraw, when getWidth and getHeight hold the laid-out size. Subclasses extend it
	 * to derive their own dimensions from these values.
	 */
	protected void initSizesOfComponents() {
		mHeightOfView = getHeight();
		mWidthOfView = getWidth();
		mInit = true;
		mHalfHeightOfView = (int) (mHeightOfView * 0.5f);
	}



	public int getState() {
		return mState;
	}

	public void setState(int state) {
		mState = state;
	}

	public int getProgress() {
		return mProgress;
	}

	/**
	 * May be called off the UI thread; postInvalidate queues the redraw that shows the new page.
	 */
	public void setProgress(int progress) {
		MyLog.d("Custom Seekbar","progress changed: " + progress + "/" + mMax + " mode: " + mState);
		mProgress = progress;
		postInvalidate();
	}

	public int getMax() {
		return mMax;
	}

	public void resetView() {
		mInit = false;
	}

	public void setMax(int max) {
		mMax = max;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (!mInit) {
			initSizesOfComponents();
			mInit = true;
		}

		if (mState == STATE_PROGRESS) {
			drawProgressBar(canvas, mProgress);
		} else if (mState == STATE_USER) {
			drawSeekBar(canvas);
		}

	}
	
	protected abstract void drawProgressBar(Canvas canvas, int progress);
	protected abstract void drawSeekBar(Canvas canvas);
	protected abstract void setTextBoxSizeForCurrentText();

	protected void showSeekBar() {
		mTextBoxPaint.setAlpha(255);
		mTextBoxPaint.setColor(Color.WHITE);
	}

	protected void hideSeekBar() {
		mTextBoxPaint.setAlpha(0);
		mTextBoxPaint.setColor(Color.TRANSPARENT);
	}

	/**
	 * A press is handled like a move, so the bar jumps straight to the touched point.
	 */
	protected void startTouch(float x_y, int sizeOfContainer) {
		trackMovement(x_y, sizeOfContainer);
	}

	/**
	 * Converts a touch coordinate along the bar into progress. With a 20px margin, a 500px
	 * container and mMax 100, x 270 becomes 250 and space is 460, so progress is 100 * 250 / 460 =
	 * 54.
	 */
	protected void trackMovement(float x_y, int sizeOfContainer) {
		x_y -= mSideMargin;

		if (x_y < 0f) {
			x_y = 0f;
		}

		// The upper clamp is sizeOfContainer - margin, not the end of the track. So x 500 becomes
		// 480 and gives 104, which the Math.min step below cuts back to mMax.
		if (x_y > sizeOfContainer - mSideMargin) {
			x_y = sizeOfContainer - mSideMargin;
		}

		int space = sizeOfContainer - mSideMargin * 2;

		int progress = (int) (mMax * x_y / space);
		progress = Math.min(progress, mMax);
		progress = Math.max(progress, 0);

		setProgress(progress);
	}

	protected void stopTouch() {
		notifyStopTracking();
	}
	
	/**
	 * Progress is zero-based, so progress 0 shows "Page 1".
	 */
	protected String getTextForPageProgress() {
		return mPageText + " " + (mProgress + 1);
	}

	/**
	 * textSize is used only for this one measurement. The paint is always left at mChapterTextSize
	 * afterwards, which the drawing code expects when it draws the chapter name.
	 */
	protected Rect getTextBounds(String text, Float textSize) {
		Rect rect = new Rect();
		if(textSize != null){
			mTextBoxPaint.setTextSize(textSize);
		}
		mTextBoxPaint.getTextBounds(text, 0, text.length(), rect);
		mTextBoxPaint.setTextSize(mChapterTextSize);
		return rect;
	}

	/**
	 * The listener is optional; without one, ending a drag only updates the view.
	 */
	private void notifyStopTracking() {
		if (mOnSeekBarChangeListener != null) {
			mOnSeekBarChangeListener.onStopTrackingTouch(this);
		}
	}
}
