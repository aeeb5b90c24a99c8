/*
 * Horizontal form of the page seek bar: a row of dots along the bottom, a thumb, and a rounded box
 * above it with an arrow that shows the chapter name and page. Each seek-bar draw centres the
 * arrow over the thumb, sizes the box to the chapter text, centres the box on the arrow inside the
 * view, then places both text lines in the box. Touches in the lower half drive the progress while
 * the bar is in STATE_USER. Lifting or cancelling any touch ends tracking and hides the box again.
 */
package pl.quanenex.epubreader.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import pl.quanenex.epubreader.R;

public class HorizontalSeekBar extends CustomSeekbar {
	private GradientDrawable mHorizontalPage;
	private Bitmap mHorizontalArrow;
	private Rect mHorizontalArrowRect;
	private int mHeightOfTextArrow;
	private int mWidthOfTextArrow;
	
	public HorizontalSeekBar(Context context) {
		super(context);
	}

	public HorizontalSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public HorizontalSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void initSizesOfComponents() {
		super.initSizesOfComponents();

		// As many dots as fit across the width: a 720px view with 8px dots gives 720 / (8 + 10) =
		// 40.
		mTotalDots = mWidthOfView / (mDot.getWidth() + DOT_INTERVAL);
		// The box fills the top half of the view and the arrow sits under it at half the box
		// height. The dots and thumb go below both.
		mHeightOfTextBox = (int)(mHeightOfView * 0.5);
		mMinWidthOfTextBox = (int) (mWidthOfView * 0.25f);
		mWidthOfTextBox = (int) (mWidthOfView * 0.25f);
		mHeightOfTextArrow = (int) (mHeightOfTextBox * 0.5f);
		mWidthOfTextArrow  = (int)(mHeightOfTextBox * 0.75f);
		mPaintPageRect = new Rect(0, 0, mWidthOfTextBox, mHeightOfTextBox);
		// Only the arrow's vertical band is fixed here; moveArrow resets its left and right on
		// every draw.
		mHorizontalArrowRect = new Rect(0, mHeightOfTextBox, mWidthOfTextArrow, mHeightOfTextBox + mHeightOfTextArrow);
		mMaxWidthOfChapterText = mWidthOfView;
	}
	
	/**
	 * Centres the arrow rect horizontally on positionX.
	 */
	private void moveArrow(int positionX){
		int left = positionX - mWidthOfTextArrow / 2;	
		mHorizontalArrowRect.left = left;
		mHorizontalArrowRect.right = left + mWidthOfTextArrow;
	}
	
	/**
	 * Centres the box on positionX and then clamps it inside the view. With a 720px view and a
	 * 180px box at x 50, left would be -40, so the box becomes 0 to 180.
	 */
	private void moveTextBox(int positionX){
		int toMove = positionX - mWidthOfTextBox / 2;
		
		mPaintPageRect.left = toMove;
		mPaintPageRect.right = mWidthOfTextBox + toMove;
		// A box wider than the view is cut to the full view width.
		if(mPaintPageRect.width() > mWidthOfView){
			mPaintPageRect.left = 0;
			mPaintPageRect.right = mWidthOfView;
		}else if(mPaintPageRect.left < 0){
			mPaintPageRect.left = 0;
			mPaintPageRect.right = mWidthOfTextBox;
		}else if(mPaintPageRect.right >= mWidthOfView){
			mPaintPageRect.left = mWidthOfView - mWidthOfTextBox;
			mPaintPageRect.right = mWidthOfView;
		}
	}
	
	@Override
	protected void init() {
		super.init();
		// Fixed semi-transparent gradient for the box background.
		mHorizontalPage = new GradientDrawable (GradientDrawable.Orientation.TOP_BOTTOM, new int[]{0xee734754, 0xee5e343f});
		mHorizontalPage.setCornerRadius(5f);
		mHorizontalArrow = BitmapFactory.decodeResource(this.getResources(), R.drawable.page_count_h_arr);
		// Hidden until the first touch, like the text paint.
		mHorizontalPage.setAlpha(0);
	}
	
	@Override
	protected void drawProgressBar(Canvas canvas, int progress) {
		// Stops the divisions below from dividing by zero when no page count has been set yet.
		if(mMax == 0){
			mMax = 1;
		}
		// Number of dots to draw: progress 50 of 100 with 40 dots gives 20.
		int progressPosition = progress * mTotalDots / mMax;
		
		// narysuj kropki
		for (int i = 0; i < progressPosition; i++) {
			
			// Dot y puts the centre of each dot level with the centre of the thumb row under the
			// arrow.
			canvas.drawBitmap(
					mDot,
					mSideMargin + i * (mDot.getWidth() + DOT_INTERVAL),
					mHeightOfTextBox + mHeightOfTextArrow + mThumb.getHeight() / 2 - mDot.getHeight() / 2,
					null);
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Touches in the top half, or any touch while showing progress, are passed on. An up or
		// cancel still ends tracking so the box never stays visible.
		if(mState == STATE_PROGRESS || event.getY() < mHalfHeightOfView){
			if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
				stopTouch();
				hideSeekBar();
			}
			return false;
		}
		
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startTouch(event.getX(), mWidthOfView);
			showSeekBar();
			break;

		case MotionEvent.ACTION_MOVE:
			trackMovement(event.getX(), mWidthOfView);
			break;
			
		// Falls through so ACTION_UP and ACTION_CANCEL both stop tracking and hide the box.
		case MotionEvent.ACTION_UP:
			
		case MotionEvent.ACTION_CANCEL:
			stopTouch();
			hideSeekBar();
			break;
		}
		return true;
	}
	
	/**
	 * Works out text baselines inside mPaintPageRect. Both lines are centred horizontally; the
	 * chapter baseline sits one ascent below the top and the page baseline two page-size descents
	 * above the bottom.
	 */
	private void moveText(){
		int width = mChapterTextRect.width();
		// Measured at the chapter size, which getTextBounds always leaves on the paint.
		int height = (int) Math.abs(mTextBoxPaint.ascent());
		mTextBoxPaint.setTextSize(mPageTextSize);
		// Page-size metrics need the paint switched temporarily, then set back to the chapter
		// size.
		int distance = (int) (mTextBoxPaint.descent() * 2);
		mTextBoxPaint.setTextSize(mChapterTextSize);
		
		int pageWidth = mPageTextRect.width();
		int marginH =  (mPaintPageRect.width() - width) / 2;
		int marginPageH =  (mPaintPageRect.width() - pageWidth) / 2;
		
		mChapterTextX = mPaintPageRect.left + marginH;
		mChapterTextY = mPaintPageRect.top + height;
		mPageTextX = mPaintPageRect.left + marginPageH;
		mPageTextY = mPaintPageRect.bottom - distance;
	}
	
	/**
	 * Lays out the box and text for thumb position x. The text box size must be set before
	 * moveTextBox and moveText, because both read mWidthOfTextBox and the text rects it fills.
	 */
	private void setArrowToMiddleOfSeekBarAndMoveTextBox(int x){
		////////////////ustaw strzałke na srodku
		x += mThumb.getWidth() / 2;
		moveArrow(x);
		//////////////////rozmiar ramki
		setTextBoxSizeForCurrentText();

		//////////////////////////umiesc ramke
		moveTextBox(x);
		
		//////////////////////////ustaw tekst
		moveText();
	}

	@Override
	protected void drawSeekBar(Canvas canvas) {
		// Drawing at mMax gives the full dot row, and it also ensures mMax is at least 1 before
		// the division below.
		drawProgressBar(canvas, mMax);
		// The track is shortened by the margin plus half a thumb on each side, so the thumb stays
		// on screen at the maximum.
		int margin = mSideMargin + mThumb.getWidth() / 2;
		int space = getWidth() - 2 * margin;

		// Left edge of the thumb: margin 0, a 40px thumb in a 720px view gives space 680, so
		// progress 50 of 100 puts x at 340.
		int x = mSideMargin + (mProgress * space) / mMax;
		
		setArrowToMiddleOfSeekBarAndMoveTextBox(x);

		// rysuj inditator
		canvas.drawBitmap(
				mThumb,
				x,
				mHeightOfTextBox + mHeightOfTextArrow,
				null);
		
		// The box and arrow are drawn with whatever alpha showSeekBar or hideSeekBar last set, so
		// they are invisible between touches.
		mHorizontalPage.setBounds(mPaintPageRect);
		mHorizontalPage.draw(canvas);
		canvas.drawBitmap(mHorizontalArrow, null, mHorizontalArrowRect, mTextBoxPaint);
		
		canvas.drawText(mChapterName, mChapterTextX, mChapterTextY, mTextBoxPaint);
		// The page line uses the smaller size, and the paint is then set back to the chapter size
		// that getTextBounds and moveText assume.
		mTextBoxPaint.setTextSize(mPageTextSize);
		canvas.drawText(getTextForPageProgress(), mPageTextX, mPageTextY, mTextBoxPaint);
		mTextBoxPaint.setTextSize(mChapterTextSize);
	}
	

	/**
	 * Width is the wider of the shortened chapter name and a quarter of the view, plus 20px of
	 * padding. The page text rect is measured here too, for moveText.
	 */
	@Override
	protected void setTextBoxSizeForCurrentText() {
		String currentText = getTextForPageProgress();

		setRightSizeForChapterText();
		mPageTextRect = getTextBounds(currentText, mPageTextSize);
		int width = mChapterTextRect.width();
		if(width > mMinWidthOfTextBox){
			mWidthOfTextBox = width;
		}else{
			mWidthOfTextBox = mMinWidthOfTextBox;
		}
		mWidthOfTextBox += 20;
	}
	
	@Override
	protected void showSeekBar() {
		super.showSeekBar();
		
		// horizontal
		mHorizontalPage.setAlpha(255);
		this.invalidate();
	}
	
	/**
	 * invalidate redraws at once so the box disappears as soon as the touch ends.
	 */
	@Override
	protected void hideSeekBar() {
		super.hideSeekBar();
		
		// horizontal
		mHorizontalPage.setAlpha(0);
		this.invalidate();
	}
	
	/**
	 * In double-column mode one progress step covers two pages: progress 0 shows "Pages 1 - 2" and
	 * progress 4 shows "Pages 9 - 10".
	 */
	@Override
	protected String getTextForPageProgress() {
		if(mDoubleColumn){
			return mDoublePageText + " " + ((mProgress + 1) * 2 - 1) + " - " + (mProgress + 1) * 2;
		}else{
			return super.getTextForPageProgress();
		}
	}
}
