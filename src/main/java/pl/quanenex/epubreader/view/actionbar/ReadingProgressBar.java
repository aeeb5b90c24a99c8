package pl.quanenex.epubreader.view.actionbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import pl.quanenex.epubreader.R;
import pl.quanenex.epubreader.activity.state.BookState;
import pl.quanenex.epubreader.activity.state.ReaderState;
import pl.quanenex.epubreader.styles.Skin;
import pl.quanenex.epubreader.styles.Styles;
import pl.quanenex.epubreader.view.CustomSeekbar;

/**
 * The Class ReadingProgressBar.
 */
public class ReadingProgressBar extends FrameLayout {

	/** The Constant DEFAULT_ORIENTATION. */
	private static final String DEFAULT_ORIENTATION = "h";

	/** The page number. */
	private TextView mPageNumber;

	/** The page number odd. */
	private TextView mPageNumberOdd;

	/** The horizontal reading progress. */
	private CustomSeekbar mHorizontalReadingProgress;

	/** The vertical reading progress. */
	private CustomSeekbar mVerticalReadingProgress;

	/** The orientation. */
	private String mOrientation;

	/**
	 * Instantiates a new reading progress bar.
	 * 
	 * @param context
	 *            the context
	 */
	public ReadingProgressBar(Context context) {
		// Holds a horizontal and a vertical seek bar kept in step; only the one matching the
		// orientation is ever shown.
		super(context);
		init(context);
	}

	/**
	 * Instantiates a new reading progress bar.
	 * 
	 * @param context
	 *            the context
	 * @param attrs
	 *            the attrs
	 */
	public ReadingProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * Inits the.
	 * 
	 * @param context
	 *            the context
	 */
	private void init(Context context) {
		inflate(context, R.layout.reading_progress_bar, this);
		registerViews();
		// Starts with both bars hidden.
		hide();
	}

	/**
	 * Register views.
	 */
	private void registerViews() {
		mOrientation = DEFAULT_ORIENTATION;
		mPageNumber = (TextView) findViewById(R.id.page_number_tv);
		mPageNumberOdd = (TextView) findViewById(R.id.page_number_odd_tv);
		mHorizontalReadingProgress = (CustomSeekbar) findViewById(R.id.horizontal_reading_progress);
		mVerticalReadingProgress = (CustomSeekbar) findViewById(R.id.vertical_reading_progress);
	}

	/**
	 * Forse progress bar to rebuild screen info.
	 */
	@Override
	public void invalidate() {
		// force progress bar to rebuild screen info
		mHorizontalReadingProgress.resetView();
		mVerticalReadingProgress.resetView();
		super.invalidate();
	}

	/**
	 * Gets the active seek bar.
	 * 
	 * @return the active seek bar
	 */
	private CustomSeekbar getActiveSeekBar() {
		return isHorizontal() ? mHorizontalReadingProgress : mVerticalReadingProgress;
	}

	/**
	 * Checks whether either seek bar is visible.
	 * 
	 * @return true, if one of the seek bars is visible
	 */
	private boolean isVisible() {
		return mHorizontalReadingProgress.getVisibility() == VISIBLE || mVerticalReadingProgress.getVisibility() == VISIBLE;
	}

	/**
	 * Sets the current page.
	 * 
	 * @param pageNumber
	 *            the new current page
	 */
	public void setCurrentPage(int pageNumber) {
		// Both bars are updated so switching orientation shows the right position.
		mHorizontalReadingProgress.setProgress(pageNumber);
		mVerticalReadingProgress.setProgress(pageNumber);
	}

	private boolean isHorizontal() {
		// Any orientation other than "h" counts as vertical.
		return Styles.SCROLL_HORIZONTAL.equals(mOrientation);
	}

	/**
	 * Gets the current page.
	 * 
	 * @return the current page
	 */
	public int getCurrentPage() {
		return getActiveSeekBar().getProgress();
	}

	/**
	 * Show.
	 */
	public void show() {
		mHorizontalReadingProgress.setVisibility(isHorizontal() ? VISIBLE : INVISIBLE);
		mVerticalReadingProgress.setVisibility(!isHorizontal() ? VISIBLE : INVISIBLE);

	}

	/**
	 * Hide.
	 */
	public void hide() {
		mHorizontalReadingProgress.setVisibility(INVISIBLE);
		mVerticalReadingProgress.setVisibility(INVISIBLE);
	}

	/**
	 * Toggle.
	 */
	public void toggle() {
		// Counts as visible if either bar is visible.
		if (isVisible()) {
			hide();
		} else {
			show();
		}
	}

	/**
	 * Hide page numbers.
	 */
	public void hidePageNumbers() {
		mPageNumber.setVisibility(View.GONE);
		mPageNumberOdd.setVisibility(View.GONE);
	}

	/**
	 * Sets the max.
	 * 
	 * @param state
	 *            the state
	 * @param max
	 *            the max
	 */
	public void setMax(int state, int max) {
		// Both bars get the same state and max; VerticalSeekBar ignores touches while its state is
		// 0.
		mHorizontalReadingProgress.setState(state);
		mHorizontalReadingProgress.setMax(max);
		mVerticalReadingProgress.setState(state);
		mVerticalReadingProgress.setMax(max);
	}

	/**
	 * Sets the page number.
	 * 
	 * @param readerState
	 *            the reader state
	 * @param pageNumber
	 *            the new page number
	 */
	public void setFooterPageNumber(ReaderState readerState, int pageNumber) {
		// The index is zero-based and shown one-based. On a landscape tablet scrolling
		// horizontally, two pages show: index 4 gives 4 and 5, and index 0 gives a blank and 1.
		pageNumber = pageNumber + 1;
		mPageNumber.setVisibility(View.VISIBLE);
		if (!readerState.screenOrientationIsVertical() && readerState.deviceIsTablet() && !readerState.scrollIsVertical()) {
			mPageNumberOdd.setVisibility(View.VISIBLE);
			mPageNumber.setText("" + pageNumber);
			mPageNumberOdd.setText(pageNumber - 1 <= 0 ? "" : "" + (pageNumber - 1));
		} else {
			mPageNumber.setText("" + pageNumber);
			mPageNumberOdd.setVisibility(View.GONE);
		}
	}

	/**
	 * Change skin.
	 * 
	 * @param skin
	 *            the skin
	 */
	public void changeSkin(Skin skin) {
		mPageNumber.setTextColor(skin.getFontColor(getContext()));
		mPageNumberOdd.setTextColor(skin.getFontColor(getContext()));
	}

	/**
	 * Gets the state.
	 * 
	 * @return the state
	 */
	public int getState() {
		return getActiveSeekBar().getState();
	}

	/**
	 * Setup.
	 * 
	 * @param bookState
	 *            the book state
	 * @param listener
	 *            the listener
	 */
	public void setup(BookState bookState, CustomSeekbar.OnSeekBarChangeListener listener) {
		// Both bars receive the same contents, chapter page counts and listener.
		mHorizontalReadingProgress.setBookForSeekBar(bookState.getBookTableOfContents());
		mHorizontalReadingProgress.setBookChapters(bookState.getChapterPagesCount());
		mHorizontalReadingProgress.setOnSeekbarChangeListener(listener);
		mVerticalReadingProgress.setBookForSeekBar(bookState.getBookTableOfContents());
		mVerticalReadingProgress.setBookChapters(bookState.getChapterPagesCount());
		mVerticalReadingProgress.setOnSeekbarChangeListener(listener);
	}

	/**
	 * Sets the orientation.
	 * 
	 * @param scrollDirection
	 *            the new orientation
	 */
	public void setOrientation(String scrollDirection) {
		mOrientation = scrollDirection;
		// Re-shows only if already visible, so an orientation change never reveals a hidden bar.
		if (isVisible()) {
			show();
		}
	}
}
