package pl.quanenex.epubreader.view.actionbar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import nl.siegmann.epublib.domain.Book;

import pl.quanenex.epubreader.R;
import pl.quanenex.epubreader.activity.ReadingActivity;
import pl.quanenex.epubreader.activity.state.BookState;
import pl.quanenex.epubreader.styles.Skin;
import pl.quanenex.epubreader.styles.Styles;
import pl.quanenex.epubreader.view.epub.EpubView;
import pl.quanenex.epubreader.view.epub.EpubViewHorizontal;
import pl.quanenex.epubreader.view.pager.ChaptersPager;

/**
 * The Class ReadingContent.
 */
public class ReadingContent extends FrameLayout {

	/** The chapters pager. */
	private ChaptersPager mChaptersPager;
	
	/**
	 * Pager page currently on screen; only this view is flagged current and gets the link click
	 * listener.
	 */
	private EpubView mEpubView;

	/**
	 * Sets the up epub view.
	 */
	public void setUpEpubView() {
		// The previous view is unflagged first, so at most one view is current.
		if(mEpubView != null) {
			mEpubView.setCurrent(false);
		}
		// Null before the pager has laid out a page; then the activity is not notified.
		mEpubView = (EpubView) mChaptersPager.getCurrentView();
		if(mEpubView != null) {
			mEpubView.setCurrent(true);
			mEpubView.invalidate();
			// The context must be a ReadingActivity.
			mEpubView.setOnLinkToPageClickListener((ReadingActivity) getContext());
			((ReadingActivity) getContext()).notifyPageChanged();
			((ReadingActivity) getContext()).setOffsets(mEpubView.getChapterNumber(), mEpubView.getStartChar(), mEpubView.getEndChar());
		}
	}

	/**
	 * Instantiates a new reading content.
	 * 
	 * @param context
	 *            the context
	 */
	public ReadingContent(Context context) {
		super(context);
		init(context);
	}

	/**
	 * Instantiates a new reading content.
	 * 
	 * @param context
	 *            the context
	 * @param attrs
	 *            the attrs
	 */
	public ReadingContent(Context context, AttributeSet attrs) {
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
		registerViews();
	}

	/**
	 * Register views.
	 */
	private void registerViews() {

	}

	/**
	 * Inits the book view.
	 * 
	 * @param scrollDirection
	 *            the scroll direction
	 * @param book
	 *            the book
	 * @param bookState
	 *            the book state
	 */
	public void initBookView(String scrollDirection, Book book, BookState bookState) {
		// Drops the old pager, so a new scroll direction replaces it rather than stacking.
		removeAllViews();
		// Any value other than "h", including null, selects the vertical layout.
		boolean viewHorizontally = Styles.SCROLL_HORIZONTAL.equals(scrollDirection);
		int layoutResId = viewHorizontally ? R.layout.scroll_horizontal : R.layout.scroll_vertical;
		inflate(getContext(), layoutResId, this);
		mChaptersPager = (ChaptersPager) findViewById(viewHorizontally ? R.id.epub_view_pager : R.id.epub_view_vertical_pager);
		mChaptersPager.setBook(book, bookState);
	}

	/**
	 * Change skin.
	 * 
	 * @param skin
	 *            the skin
	 */
	public void changeSkin(Skin skin) {
		int backgroundColor = getResources().getColor(skin.getBackgroundColorId());
		setBackgroundColor(backgroundColor);
		if (mChaptersPager != null) {
			mChaptersPager.setBackgroundColor(backgroundColor);
		}
	}

	/**
	 * Reload chapters.
	 */
	public void reloadChapters() {
		// Requires initBookView to have set mChaptersPager.
		mChaptersPager.reloadChapters(false);
	}

	/**
	 * Reload.
	 */
	public void reload() {
		mChaptersPager.reload();
	}

	/**
	 * Gets the current chapter index.
	 * 
	 * @return the current chapter index
	 */
	public int getCurrentChapterIndex() {
		return mChaptersPager.getCurrentItem();
	}

	/**
	 * Go to place in book.
	 * 
	 * @param chapter
	 *            the chapter
	 * @param hash
	 *            the hash
	 */
	public void goToPlaceInBook(int chapter, String hash) {
		mChaptersPager.goToPlace(chapter, hash);
	}
	
	/**
	 * Go to place in book.
	 * 
	 * @param chapter
	 *            the chapter
	 * @param place
	 *            the place
	 * @param type
	 *            the type
	 */
	public void goToPlaceInBook(int chapter, int place, int type) {
		mChaptersPager.goToPlace(chapter, place, type);
	}

	/**
	 * Gets the chapter number.
	 * 
	 * @return the chapter number
	 */
	public int getChapterNumber() {
		int chapterNumber = 0;
		EpubView epubView = (EpubView) mChaptersPager.getCurrentView();
		if (epubView != null) {
			chapterNumber = epubView.getChapterNumber();
		}
		return chapterNumber;
	}

	/**
	 * Checks for current view.
	 * 
	 * @return true, if successful
	 */
	public boolean hasCurrentView() {
		return mChaptersPager.getCurrentView() != null;
	}

	/**
	 * Gets the offset.
	 * 
	 * @return the offset
	 */
	public int getOffset() {
		View currentView = mChaptersPager.getCurrentView();
		// The current view is used without a null check, so check hasCurrentView first. Horizontal
		// views report scrollX and others scrollY.
		return currentView instanceof EpubViewHorizontal ? currentView.getScrollX() : currentView.getScrollY();
	}

	/**
	 * Gets the current page no.
	 * 
	 * @param bookState
	 *            the book state
	 * @return the current page no
	 */
	public int getCurrentPageNo(BookState bookState) {
		int currentPageNo = 0;

		// Pages of all earlier chapters plus the page within the current one. Example: chapters 0
		// and 1 with 12 and 8 pages, on page 3 of chapter 2, gives 23.
		for (int i = 0; i < getCurrentChapterIndex(); i++) {
			currentPageNo += bookState.getPagesCountFor(i);
		}

		if (hasCurrentView()) {
			EpubView currentView = (EpubView) mChaptersPager.getCurrentView();
			currentPageNo += currentView.getPageInChapter();
		}
		return currentPageNo;
	}

	/**
	 * Check if first element is ready.
	 */
	public void checkIfFirstElementIsReady() {
		ViewTreeObserver vto = mChaptersPager.getViewTreeObserver();
		if (vto != null) {
			vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

				@SuppressLint("NewApi")
				@Override
				public void onGlobalLayout() {
					// Fires on every layout until the pager has a child. It then removes itself,
					// so setUpEpubView runs once.
					int childCount = mChaptersPager.getChildCount();
					if (childCount > 0) {
						// The listener removal method was renamed in API 16; older devices need
						// the old name.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
							mChaptersPager.getViewTreeObserver().removeOnGlobalLayoutListener(this);
						} else {
							mChaptersPager.getViewTreeObserver().removeGlobalOnLayoutListener(this);
						}
						setUpEpubView();
					}
				}
			});
		}
	}

}
