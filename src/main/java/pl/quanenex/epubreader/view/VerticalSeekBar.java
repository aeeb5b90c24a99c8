package pl.quanenex.epubreader.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import pl.quanenex.epubreader.R;

/**
 * Vertical form of CustomSeekbar: the dots run down the view's height and the thumb sits against
 * its right edge, with the chapter and page box drawn to the thumb's left.
 */
public class VerticalSeekBar extends CustomSeekbar {

	/** The page. */
	private NinePatchDrawable mVerticalPage;

	/** The left position thumb. */
	private int mLeftPositionThumb;

	/** The left padding thumb. */
	private int mLeftPaddingThumb;

	/** The Constant ARROW_WIDTH. */
	public static final int ARROW_WIDTH = 42;

	/**
	 * Instantiates a new vertical seek bar.
	 * 
	 * @param context
	 *            the context
	 */
	public VerticalSeekBar(Context context) {
		super(context);
	}

	/**
	 * Instantiates a new vertical seek bar.
	 * 
	 * @param context
	 *            the context
	 * @param attrs
	 *            the attrs
	 * @param defStyle
	 *            the def style
	 */
	public VerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Instantiates a new vertical seek bar.
	 * 
	 * @param context
	 *            the context
	 * @param attrs
	 *            the attrs
	 */
	public VerticalSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void initSizesOfComponents() {

		super.initSizesOfComponents();

		// sprawdz jak bardzo wali w lewo tekst z boku
		mLeftPaddingThumb = (int) (5 * getResources().getDisplayMetrics().density);

		// liczymy ilości kropek jako : margines górny: 10% od szeokości , 10%
		// od dołu
		int dotsPadding = (int) (mWidthOfView * 0.1f);
		// The step per dot is the dot size plus a 10 px gap. Example with a 10x10 dot, height 800
		// and width 100: dotsPadding 10, so 1 + (800 - 10 - 10) / 20 = 40 dots.
		mTotalDots = 1 + (mHeightOfView - mDot.getWidth() - dotsPadding) / (mDot.getWidth() + DOT_INTERVAL);
		// ustalamy pozycję kropki na srodku
		mSideMargin = (mHeightOfView - mTotalDots * mDot.getHeight() - (mTotalDots - 1) * DOT_INTERVAL) / 2;
		// The thumb's right edge is flush with the view's right edge.
		mLeftPositionThumb = mWidthOfView - mThumb.getWidth();
		// calculate height of context box
		float maxTextSize = getResources().getDimension(R.dimen.horizontal_seek_bar_height);
		// some plus for better looks
		mHeightOfTextBox = (int) (maxTextSize * 0.6);
		// Both widths start at 25% of the view width; setTextBoxSizeForCurrentText later widens
		// the box to fit the text.
		mMinWidthOfTextBox = (int) (mWidthOfView * 0.25f);
		mWidthOfTextBox = (int) (mWidthOfView * 0.25f);
		// create rectangle for text box
		mPaintPageRect = new Rect(mLeftPositionThumb - mWidthOfTextBox, 0, mLeftPositionThumb, mHeightOfTextBox);
		// calculate max width of context name
		mMaxWidthOfChapterText = mLeftPositionThumb - ARROW_WIDTH;
	}

	/**
	 * Move textbox with chapter name and number of pages.
	 * 
	 * @param top
	 *            - middle point of progress on seek bar (can be current
	 *            progress point or touch point)
	 */
	private void moveTextBox(int top) {
		// transform point
		top = top - mHeightOfTextBox / 2;
		// calculate position of context box
		mPaintPageRect.top = top;
		mPaintPageRect.bottom = top + mHeightOfTextBox;
		mPaintPageRect.left = mLeftPositionThumb - mWidthOfTextBox;
		mPaintPageRect.right = mLeftPositionThumb;

		// The left edge and the top or bottom edge are clamped independently.
		if (mPaintPageRect.left < 0) {
			mPaintPageRect.left = 0;
			mPaintPageRect.right = mLeftPositionThumb;
		}
		if (mPaintPageRect.top < 0) {
			mPaintPageRect.top = 0;
			mPaintPageRect.bottom = mHeightOfTextBox;
		} else if (mPaintPageRect.bottom >= mHeightOfView) {
			mPaintPageRect.top = mHeightOfView - mHeightOfTextBox;
			mPaintPageRect.bottom = mHeightOfView;
		}
	}

	@Override
	protected void init() {
		super.init();
		// Starts fully transparent so the page box stays hidden until showSeekBar sets alpha to
		// 255.
		mVerticalPage = (NinePatchDrawable) getResources().getDrawable(R.drawable.page_count_s4);
		mVerticalPage.setAlpha(0);
	}

	@Override
	protected void drawProgressBar(Canvas canvas, int progress) {
		// Keeps the divisions here and in drawSeekBar from dividing by zero; the 1 stays in mMax
		// afterwards.
		if (mMax == 0) {
			mMax = 1;
		}

		// Multiply before dividing to keep integer precision. Example: progress 50, 40 dots, mMax
		// 200 gives 2000 / 200 = 10 dots drawn.
		int answer = progress * mTotalDots;

		int positionDotToDraw = answer / (mMax);

		for (int i = 0; i < positionDotToDraw; i++) {
			// Centres each dot on the thumb's column.
			int positionX = mWidthOfView - mThumb.getWidth() / 2 - mDot.getHeight() / 2;
			int positionY = mSideMargin + (mDot.getWidth() + DOT_INTERVAL) * i;
			canvas.drawBitmap(mDot, positionX, positionY, null);
		}

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		boolean handled = false;
		int action = event.getAction();
		// state 0 means no progress bar; touches left of the thumb are ignored except up/cancel
		if (mState != STATE_PROGRESS
				&& (!(event.getX() < mLeftPositionThumb - mLeftPaddingThumb) || action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {

			handled = true;
			// UP and CANCEL get past the x check, so a drag that strays left of the strip still
			// ends and hides the bar.
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				// The y coordinate and view height are passed because this bar tracks the vertical
				// axis.
				startTouch(event.getY(), mHeightOfView);
				showSeekBar();
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				stopTouch();
				hideSeekBar();
				break;
			case MotionEvent.ACTION_MOVE:
				trackMovement(event.getY(), mHeightOfView);
			}
		}

		return handled;
	}

	/**
	 * Moves the context to a new set of coordinates.
	 */
	private void moveText() {

		// The chapter baseline sits one ascent below the box top. The page baseline sits two
		// descents above the box bottom.
		int paddingLeftChapterText = mChapterTextRect.width();
		int paddingTopChapterText = (int) Math.abs(mTextBoxPaint.ascent());

		// The paint is shared, so it is switched to page size only to measure, then put back to
		// chapter size, which drawSeekBar expects for the chapter text.
		mTextBoxPaint.setTextSize(mPageTextSize);
		int paddingTopPageText = (int) (mTextBoxPaint.descent() * 2);
		mTextBoxPaint.setTextSize(mChapterTextSize);

		int paddingLeftPageText = mPageTextRect.width();

		// if we can move in text in a center
		int moveLeftChapterCorrect = (mPaintPageRect.width() - ARROW_WIDTH - paddingLeftChapterText) / 2;
		int moveLeftPageCorrect = (mPaintPageRect.width() - ARROW_WIDTH - paddingLeftPageText) / 2;

		mChapterTextX = mPaintPageRect.left + moveLeftChapterCorrect;
		mChapterTextY = mPaintPageRect.top + paddingTopChapterText;

		mPageTextX = mPaintPageRect.left + moveLeftPageCorrect;
		mPageTextY = mPaintPageRect.bottom - paddingTopPageText;
	}

	/**
	 * Sets the position of the arrow to the middle of the seek bar.
	 * 
	 * @param top
	 *            the new arrow to middle of seek bar and move text box
	 */
	private void setArrowToMiddleOfSeekBarAndMoveTextBox(int top) {
		// move top position on thumb from corner to center
		top += mThumb.getHeight() / 2;
		// set size of context
		setTextBoxSizeForCurrentText();

		// move context box to start with arrow
		moveTextBox(top);
		// move context to fit in text box
		moveText();
	}

	@Override
	protected void drawSeekBar(Canvas canvas) {
		// Passing mMax as progress draws every dot. It also runs first so mMax is non-zero before
		// the division below.
		drawProgressBar(canvas, mMax);

		// Example: margin 5 and thumb width 40 give offset 25; with height 800, diff is 750;
		// progress 100 of 200 gives top = 5 + 375 = 380.
		int offset = mSideMargin + mThumb.getWidth() / 2;
		int diff = getHeight() - 2 * offset;
		int top = mSideMargin + (mProgress * diff) / mMax;

		// This must come before drawing, because it sets mPaintPageRect and the text coordinates
		// used below.
		setArrowToMiddleOfSeekBarAndMoveTextBox(top);

		// draw current progress as thumb
		canvas.drawBitmap(mThumb, mLeftPositionThumb, top, null);

		// draw context box with chapter name and page number
		mVerticalPage.setBounds(mPaintPageRect);
		mVerticalPage.draw(canvas);

		// draw chapter text
		canvas.drawText(mChapterName, mChapterTextX, mChapterTextY, mTextBoxPaint);

		// draw page progress text
		mTextBoxPaint.setTextSize(mPageTextSize);
		canvas.drawText(getTextForPageProgress(), mPageTextX, mPageTextY, mTextBoxPaint);
		mTextBoxPaint.setTextSize(mChapterTextSize);

	}

	@Override
	protected void setTextBoxSizeForCurrentText() {
		String currentText = getTextForPageProgress();
		setRightSizeForChapterText();

		// get current bounds for number of paghes
		mPageTextRect = getTextBounds(currentText, mPageTextSize);

		// change the size to right
		int newWidth = mChapterTextRect.width();

		// set min width of context text
		if (newWidth > mMinWidthOfTextBox) {
			mWidthOfTextBox = newWidth;
		} else {
			mWidthOfTextBox = mMinWidthOfTextBox;
		}
		// Adds 10 px padding on each side plus the arrow. Example: chapter text 150, minimum 100
		// gives 150 + 20 + 42 = 212.
		mWidthOfTextBox += (2 * 10 + ARROW_WIDTH);
	}

	@Override
	protected void showSeekBar() {
		super.showSeekBar();
		// The page box is shown and hidden through alpha rather than visibility, so a redraw is
		// requested.
		mVerticalPage.setAlpha(255);
		invalidate();
	}

	@Override
	protected void hideSeekBar() {
		super.hideSeekBar();
		mVerticalPage.setAlpha(0);
		invalidate();
	}
}
