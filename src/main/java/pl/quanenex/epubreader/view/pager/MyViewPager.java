/*
 * Shows a book one chapter per page in a horizontally swiped ViewPager, where each page is an
 * EpubViewHorizontal loaded from the chapter's file in the unpacked book folder. setBook must run
 * first, since the inner adapter reads the chapter list and page counts it sets. Pages are tagged
 * with their position and found again with findViewWithTag. goToPlace scrolls a page that already
 * exists or leaves the target in mPlace, mPlaceType and mHash for instantiateItem to apply once.
 * Swipes toward a neighbor that is still loading are held back with a toast.
 */
package pl.quanenex.epubreader.view.pager;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import java.io.File;
import java.util.List;

import nl.siegmann.epublib.domain.Book;
import nl.siegmann.epublib.domain.TOCReference;

import pl.quanenex.epubreader.R;
import pl.quanenex.epubreader.activity.state.BookState;
import pl.quanenex.epubreader.book.BookUtils;
import pl.quanenex.epubreader.view.epub.EpubView;
import pl.quanenex.epubreader.view.epub.EpubViewHorizontal;

public class MyViewPager extends ViewPager implements ChaptersPager {
	private Book mBook;
	private File mBookFolder;
	private List<TOCReference> mChapters;
	/**
	 * Page count per chapter, indexed like mChapters; a count minus one is used as the last page
	 * of a previous chapter.
	 */
	private int[] mChapterPages;
	/**
	 * Cache for getNeighbor, replaced whenever the index changes or the cached page has left the
	 * pager.
	 */
	private EpubView mLastNeighbor;
	/**
	 * Pending target, with mPlaceType, for the page created next at the current position; both are
	 * reset to 0 and START_NONE once used.
	 */
	private int mPlace;
	private int mPlaceType;
	/**
	 * Stays null until setBook, so the touch checks skip the toast before a book is set.
	 */
	private Toast mToastLoadingChapter;
	/**
	 * X of the last ACTION_DOWN; each move delta is measured from this point.
	 */
	private float mLastTouchX = 0;

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	private String mHash;
	public MyViewPager(Context context) {
		super(context);
	}

	/**
	 * The chapter list and page counts are set before setAdapter because the adapter reads them;
	 * setCurrentItem then opens the last read chapter.
	 */
	@Override
	public void setBook(Book book, BookState bookState){
		mToastLoadingChapter = Toast.makeText(getContext(), R.string.loading_chapter_wait, Toast.LENGTH_SHORT);

		mBook = book;

		mBookFolder = bookState.getBookFolder();
		mChapters = BookUtils.getTocReferencesWithCover(mBook);
		mChapterPages = bookState.getChapterPagesCount();
		setAdapter(new MyAdapter());
		setCurrentItem(bookState.getLastReadChapter());
	}

	/**
	 * Background applied to pages created later; setBackgroundColor keeps it in step.
	 */
	int mColor = Color.WHITE;

	/**
	 * A fragment in the TOC href is kept here: "text/ch2.xhtml#sec1" opens text/ch2.xhtml under
	 * mBookFolder at anchor sec1, while an href without '#' loads from the start. Chapter 0 is
	 * flagged first and size()-1 last, and the cache and old content are cleared before loading.
	 */
	public void loadContent(EpubView view, int chapter){
		String[] parts = mChapters.get(chapter).getResource().getHref().split("#");
		String href = parts[0];
		String hash = null;
		if(parts.length > 1){
			hash = parts[1];
		}
		File resource = new File(mBookFolder, href);
		String url = Uri.fromFile(resource).toString();
		view.setFirst(chapter == 0);
		view.setLast(chapter == mChapters.size() - 1);
		view.clearCache(true);
		view.clearView();
		view.setBook(mBook);
		view.setChapterNumber(chapter);
		if(hash != null){
			view.loadUrl(url, hash);
		}
		else {
			view.loadUrl(url);
		}
	}

	/**
	 * Only the visible chapter gets the image id and page; the others are reset with "" and -1.
	 */
	public void refresh(String imageId, int page) {
		for(int i = 0; i < getChildCount(); i++){
			EpubView childAt = (EpubView) getChildAt(i);
			if(getCurrentView().equals(childAt)){
				childAt.refresh(imageId, page);
			}else{
				childAt.refresh("", -1);
			}
		}
	}

	/**
	 * Opens at the given hash, or at the start when it is null; the TOC fragment is not used here.
	 */
	public void loadContent(EpubView view, int chapter, String hash){
		String[] parts = mChapters.get(chapter).getResource().getHref().split("#");
		String href = parts[0];

		File resource = new File(mBookFolder, href);
		String url = Uri.fromFile(resource).toString();
		view.setFirst(chapter == 0);
		view.setLast(chapter == mChapters.size() - 1);
		view.clearCache(true);
		view.clearView();
		view.setBook(mBook);
		view.setChapterNumber(chapter);
		if(hash != null){
			view.loadUrl(url, hash);
		}
		else {
			view.loadUrl(url);
		}
	}

	/**
	 * Opens at startAt, taken as a page or a character offset according to startType.
	 */
	public void loadContent(EpubView view, int chapter, int startAt, int startType){
		String[] parts = mChapters.get(chapter).getResource().getHref().split("#");
		String href = parts[0];

		File resource = new File(mBookFolder, href);
		String url = Uri.fromFile(resource).toString();
		view.setFirst(chapter == 0);
		view.setLast(chapter == mChapters.size() - 1);
		view.clearCache(true);
		view.clearView();
		view.setBook(mBook);
		view.setChapterNumber(chapter);
		view.loadUrl(url, startType, startAt);
	}

	/**
	 * Holds one page per TOC entry, cover included; pages are their own objects, so
	 * isViewFromObject compares identity.
	 */
	class MyAdapter extends PagerAdapter {

		public MyAdapter(){
		}

		@Override
		public int getCount() {
			return mChapters.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object o) {

			return view == o;
		}

		/**
		 * Reporting every page as gone makes the pager recreate all pages on a data set change.
		 */
		@Override
		public int getItemPosition(Object object) {
			// force refresh
			return POSITION_NONE;
		}

		/**
		 * Creates a fresh page on each call. The current position consumes the pending goToPlace
		 * target, later chapters start at the top, and earlier ones open at the last page of the
		 * chapter just before the current one.
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			EpubViewHorizontal evh = new EpubViewHorizontal(getContext());
			evh.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			evh.setChaptersPager(MyViewPager.this);
			int now = getCurrentItem();
			if(position == now){
				// place types: 0 none, 3 internal hash, otherwise page or offset
				if(mPlaceType == EpubView.START_NONE){
					loadContent(evh, position);
				}else if(mPlaceType == EpubView.START_HASH){
					loadContent(evh, position, mHash);
				}else{
					loadContent(evh, position, mPlace, mPlaceType);
				}
				// Clearing here makes the target apply to one page creation only.
				mPlaceType = EpubView.START_NONE;
				mPlace = 0;

			}else if(position > now){
				loadContent(evh, position);
			}else if(position < now){
				int page = mChapterPages[getCurrentItem() - 1] - 1;
				loadContent(evh, position, page, EpubView.START_PAGE);
			}
			// The position tag is what every findViewWithTag lookup in this class relies on.
			evh.setTag(position);
			evh.setBackgroundColor(mColor);
			evh.setParent(MyViewPager.this);

			container.addView(evh);
			return evh;
		}

		/**
		 * Stops the page's loading before removing it.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((EpubView)object).stopLoading();
			((ViewPager)container).removeView((View)object);

		}
	}

	/**
	 * A negative direction means the previous chapter, otherwise the next. The result is cached in
	 * mLastNeighbor and reused while the index is unchanged and the page is still in the pager,
	 * and it may be null.
	 */
	private View getNeighbor(int direction){
		int index = getCurrentItem();
		if(direction < 0){
			index --;
		}else{
			index ++;
		}
		int lastIndex = -1;
		if(mLastNeighbor != null){
			lastIndex = (Integer) mLastNeighbor.getTag();
		}
		if(index != lastIndex || mLastNeighbor.getParent() != this)
			mLastNeighbor = (EpubView) findViewWithTag(index);

		return mLastNeighbor;
	}

	/**
	 * Looks up the page tagged with the current item; this is null until that page exists.
	 */
	@Override
	public View getCurrentView() {
		int index = getCurrentItem();
		EpubView ev = (EpubView) findViewWithTag(index);

		return ev;
	}

	/**
	 * Only the visible chapter forwards page changes to the activity; preloaded neighbors are
	 * ignored.
	 */
	@Override
	public void notifyPage(EpubView chapterView) {
		if(getCurrentView().equals(chapterView)){
			chapterView.getActivity().notifyPageChanged();
		}
	}

	/**
	 * Uses the same filter as notifyPage, so a neighbor cannot overwrite the saved position.
	 */
	@Override
	public void savePage(EpubView chapterView, int pageOnChapter) {
		if(getCurrentView().equals(chapterView)){
			chapterView.getActivity().savePage(pageOnChapter);
		}
	}

	public void measurePageWidth(){
		int count = getChildCount();
		for(int i = 0; i < count; i++){
			View v = getChildAt(i);
			if(v instanceof EpubView){
				((EpubView)v).measurePageWidth();
			}
		}
	}

	/**
	 * With horizontal true, the current chapter reloads at its first shown character offset;
	 * otherwise only its styles are reapplied. The previous neighbor is then reloaded at its last
	 * page and the next one at page 0.
	 */
	@Override
	public void reloadChapters(boolean horizontal) {
		EpubView currentEpubView = (EpubView)getCurrentView();
		if(horizontal){

			loadContent(currentEpubView, getCurrentItem(), currentEpubView.getStartChar(), EpubView.START_OFFSET);
		}else{
			currentEpubView.setStyles(false);
		}
		preparePreviousChapter();
		prepareNextChapter();
	}

	private void prepareNextChapter() {
		int index = getCurrentItem() + 1;
		EpubView next = (EpubView) findViewWithTag(index);
		if (next != null) {
			loadContent(next, index, 0, EpubView.START_PAGE);
		}
	}

	private void preparePreviousChapter() {
		int index = getCurrentItem() - 1;
		EpubView previous = (EpubView) findViewWithTag(index);
		if (previous != null) {
			// Its last page, as instantiateItem counts it: 12 pages gives 11.
			loadContent(previous, index, mChapterPages[index] - 1, EpubView.START_PAGE);
		}
	}

	/**
	 * Reapplies styles to every attached page with true, whereas reloadChapters passes false for
	 * the current page only.
	 */
	@Override
	public void reload() {
		for(int i = 0; i < getChildCount(); i++){
			View v = getChildAt(i);
			if(v instanceof EpubView){
				((EpubView) v).setStyles(true);
			}
		}
	}

	/**
	 * The page is looked up before setCurrentItem, and the target is still stored while that call
	 * runs, so a chapter without a page is created and opened there by instantiateItem. A page
	 * found beforehand is scrolled directly and the target is cleared.
	 */
	@Override
	public void goToPlace(int chapter, int place, int type) {
		mPlace = place;
		mPlaceType = type;
		EpubView ev = (EpubView) findViewWithTag(chapter);
		setCurrentItem(chapter);
		if(ev != null){
			// type 2: character offset, type 1: page
			if(type == EpubView.START_OFFSET){
				ev.scrollToOffset(place);
			}else if(type == EpubView.START_PAGE){
				ev.scrollToPage(place);
			}
			mPlace = 0;
			mPlaceType = EpubView.START_NONE;
		}

	}

	@Override
	public void goToPlace(int chapter, String hash) {
		EpubView ev = (EpubView) findViewWithTag(chapter);
		mHash = hash;
		// Type 3 makes instantiateItem load the page at mHash if it has not been created yet,
		// including by the setCurrentItem below.
		mPlaceType = EpubView.START_HASH;
		setCurrentItem(chapter);
		if(ev != null){
			ev.scrollToHash(hash);
			mPlace = 0;
			mPlaceType = EpubView.START_NONE;
		}

	}

	/**
	 * Moves the already loaded previous chapter to its last page without reloading it, unlike
	 * preparePreviousChapter; nothing happens if that page is not attached.
	 */
	public void setPreviousChapterToLastPage() {
		int index = getCurrentItem() - 1;
		EpubView previous = (EpubView) findViewWithTag(index);
		if (previous != null) {
			previous.scrollToLastPage();
		}
	}

	/**
	 * Moves the already loaded next chapter back to its first page without reloading it; nothing
	 * happens if that page is not attached.
	 */
	public void setNextChapterToFirstPage() {
		int index = getCurrentItem() + 1;
		EpubView next = (EpubView) findViewWithTag(index);
		if (next != null) {
			next.scrollToFirstPage();
		}
	}

	/**
	 * Colors the pager and its attached pages, and keeps the color for pages created later.
	 */
	@Override
	public void setBackgroundColor(int color) {
		super.setBackgroundColor(color);
		mColor = color;
		int count = getChildCount();
		for(int i = 0; i < count; i++){
			getChildAt(i).setBackgroundColor(color);
		}
	}

	/**
	 * Measures a move from the touch-down point: down at x 300 and a move to 380 gives deltaX -80,
	 * which selects the previous chapter. A neighbor still loading shows the toast, and false is
	 * returned so the pager does not take the swipe.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {

		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:

				mLastTouchX = event.getX();
				break;
			case MotionEvent.ACTION_MOVE:

				final float x = event.getX();
				final int deltaX = (int) (mLastTouchX - x);
				EpubView view = (EpubView) getNeighbor(deltaX);

				if (view != null
						&& !view.hasFinishedLoading()
						&& mToastLoadingChapter != null) {
					mToastLoadingChapter.show();
					return false;
				}
				break;
		}
		return super.onInterceptTouchEvent(event);
	}

	/**
	 * Applies the same check to swipes the pager is already handling, so a move toward a loading
	 * neighbor is not passed on.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:

				mLastTouchX = event.getX();
				break;
			case MotionEvent.ACTION_MOVE:

				final float x = event.getX();
				final int deltaX = (int) (mLastTouchX - x);
				EpubView view = (EpubView) getNeighbor(deltaX);

				if (view != null
						&& !view.hasFinishedLoading()
						&& mToastLoadingChapter != null) {
					mToastLoadingChapter.show();
					return false;
				}
				break;
		}
		return super.onTouchEvent(event);
	}
}
