/*
 * Shows a book one chapter per page in a vertically swiped pager, where each page is an
 * EpubViewVertical loaded from the chapter's file in the unpacked book folder. setBook must run
 * first: it fills the chapter list and page counts that the inner adapter reads, then opens the
 * last read chapter. Pages are tagged with their position, so findViewWithTag(index) is how the
 * other methods find a chapter's view. goToPlace either scrolls an existing page or leaves the
 * target in mPlace, mPlaceType and mHash for instantiateItem to apply once. The touch and scroll
 * overrides hold back a chapter change while the neighboring page is still loading.
 */
package pl.quanenex.epubreader.view.pager;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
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
import pl.quanenex.epubreader.debug.MyLog;
import pl.quanenex.epubreader.view.epub.EpubView;
import pl.quanenex.epubreader.view.epub.EpubViewVertical;

public class MyVerticalViewPager extends VerticalViewPager implements ChaptersPager {
	private static final String TAG = MyVerticalViewPager.class.getSimpleName();
	private Book mBook;
	private File mBookFolder;
	private List<TOCReference> mChapters;
	/**
	 * Page count per chapter, indexed like mChapters; a count minus one is used as the last page
	 * when a chapter is opened as a previous one.
	 */
	private int[] mChapterPages;
	/**
	 * Returned by getNeighbor whenever the requested index equals its tag.
	 */
	private EpubView mLastNeighbor;
	/**
	 * Pending target, with mPlaceType, for the page created next at the current position; both are
	 * reset to 0 and START_NONE once used.
	 */
	private int mPlace;
	private int mPlaceType;
	/**
	 * Created in setBook, so until a book is set it is null and the touch checks never show it.
	 */
	private Toast mToastLoadingChapter;
	/**
	 * Y of the last ACTION_DOWN; each move delta is measured from this point, not from the
	 * previous move.
	 */
	private float mLastTouchY = 0;

	public MyVerticalViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	/**
	 * Anchor for a pending START_HASH jump, read by instantiateItem.
	 */
	private String mHash;
	public MyVerticalViewPager(Context context) {
		super(context);
	}

	/**
	 * The chapter list and page counts are assigned before setAdapter because the adapter's
	 * getCount and instantiateItem read them; setCurrentItem then opens the last read chapter.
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
	 * Loads a chapter from its start. The TOC href is cut at '#', so "text/ch2.xhtml#sec1" opens
	 * the file text/ch2.xhtml under mBookFolder and the fragment is dropped. Chapter 0 is flagged
	 * first and chapter size()-1 last, and the cache and old content are cleared before the new
	 * URL loads.
	 */
	public void loadContent(EpubView view, int chapter){
		MyLog.d(TAG, "loadContent chapter: " + chapter);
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
		view.loadUrl(url);
	}

	/**
	 * Works like the two-argument form but opens at hash when it is not null; a fragment in the
	 * TOC href itself is ignored.
	 */
	public void loadContent(EpubView view, int chapter, String hash){
		MyLog.d(TAG, "loadContent chapter: " + chapter);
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
	 * Opens the chapter at startAt, read as a page or a character offset according to startType.
	 */
	public void loadContent(EpubView view, int chapter, int startAt, int startType){
		MyLog.d(TAG, "loadContent chapter: " + chapter);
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
	 * Finds the page whose tag equals the current item, or null if that page has not been created.
	 */
	@Override
	public View getCurrentView() {
		int index = getCurrentItem();
		EpubView ev = (EpubView) findViewWithTag(index);

		return ev;
	}

	public void refresh(String imageId, int page) {
		// Only the visible chapter gets the image id and page; every other page is reset with ""
		// and -1.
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
	 * Only the visible chapter's page may report page changes to the activity; reports from
	 * preloaded neighbors are dropped.
	 */
	@Override
	public void notifyPage(EpubView chapterView) {
		if(getCurrentView().equals(chapterView)){
			chapterView.getActivity().notifyPageChanged();
		}
	}

	/**
	 * Uses the same filter as notifyPage, so only the visible chapter's position is saved.
	 */
	@Override
	public void savePage(EpubView chapterView, int pageOnChapter) {
		if(getCurrentView().equals(chapterView)){
			chapterView.getActivity().savePage(pageOnChapter);
		}
	}

	/**
	 * Reloads every chapter page currently attached to the pager.
	 */
	public void refresh(){
		int count = getChildCount();
		for(int i = 0; i < count; i++){
			View v = getChildAt(i);
			if(v instanceof EpubView){
				((EpubView)v).reload();
			}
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
	 * Holds one page per TOC entry, cover included; each page is its own object, so
	 * isViewFromObject is an identity check.
	 */
	class MyAdapter extends VerticalPagerAdapter {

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
		 * Reporting every page as gone makes the pager destroy and recreate all pages when the
		 * data set changes.
		 */
		@Override
		public int getItemPosition(Object object) {
			// force refresh
			return POSITION_NONE;
		}

		/**
		 * Creates a fresh page on each call. The current position applies the pending goToPlace
		 * target, later chapters open at their start, and earlier chapters open at the last page
		 * of the chapter just before the current one, so 12 pages gives page 11.
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			EpubViewVertical evv = new EpubViewVertical(getContext());
			evv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			evv.setChaptersPager(MyVerticalViewPager.this);
			int now = getCurrentItem();
			MyLog.d(TAG, "instantiateItem Vertical instantiate position " + position + " offset: " + mPlace);
			if(position == now){
				// place types: 0 none, 3 internal hash, otherwise page or offset
				if(mPlaceType == EpubView.START_NONE){
					loadContent(evv, position);
				}else if(mPlaceType == EpubView.START_HASH){
					loadContent(evv, position, mHash);
				}else{
					loadContent(evv, position, mPlace, mPlaceType);
				}
				// Clearing the target keeps it from applying again when this page is recreated.
				mPlaceType = EpubView.START_NONE;
				mPlace = 0;

			}else if(position > now){
				loadContent(evv, position);
			}else if(position < now){
				int page = mChapterPages[getCurrentItem() - 1] - 1;
				loadContent(evv, position, page, EpubView.START_PAGE);
			}
			// The tag is the position, which every findViewWithTag lookup in this class depends
			// on.
			evv.setTag(position);
			evv.setBackgroundColor(mColor);
			evv.setParent(MyVerticalViewPager.this);

			container.addView(evv);
			return evv;
		}

		/**
		 * Stops the page's loading before it is removed from the pager.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((EpubView)object).stopLoading();
			((VerticalViewPager)container).removeView((View)object);

		}
	}

	/**
	 * With horizontal true, the current chapter reloads at its first shown character offset so the
	 * reader stays on the same text; otherwise only its styles are reapplied. The neighbors are
	 * then reloaded, the previous one at its last page and the next one at page 0.
	 */
	@Override
	public void reloadChapters(boolean horizontal) {
		EpubView currentEpubView = (EpubView)getCurrentView();
		if(horizontal){

			MyLog.d(TAG, "reloadChapters horizontal " + currentEpubView.getStartChar() + " chapter: " + currentEpubView.getChapterNumber() + " getCurrentItem: " + getCurrentItem());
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
	 * A true result leaves the drag to the chapter page: when it can still scroll itself, when it
	 * or the neighbor in the drag direction is still loading, or when no neighbor page exists.
	 */
	private boolean canScrollChapter(EpubView v, int dy){
		// A positive dy drags down, toward the previous chapter, which getNeighbor takes as negative.
		EpubView neighbor = ((EpubView) getNeighbor(-dy));
		MyLog.d(TAG, "canScrollChapter " + v.canScrollVertically(-dy) + " " + (neighbor == null) + " " + (neighbor != null && !neighbor.hasFinishedLoading()));
		return v.canScrollVertically(-dy)
				|| !v.hasFinishedLoading()
				|| neighbor == null
				|| !neighbor.hasFinishedLoading();

	}

	/**
	 * Chapter pages decide through canScrollChapter, while other views fall back to the pager's
	 * default check.
	 */
	@Override
	protected boolean canScroll(View v, boolean checkV, int dy, int x, int y) {
		if(v instanceof EpubView){
			return canScrollChapter((EpubView) v, dy);
		}
		return super.canScroll(v, checkV, dy, x, y);
	}
	/**
	 * Takes the index before the current item for a negative direction and the one after it
	 * otherwise. It returns mLastNeighbor when the index equals that view's tag, and otherwise
	 * looks the page up by tag, which may give null.
	 */
	private View getNeighbor(int direction) {
		int index = getCurrentItem();
		if(direction < 0){
			index--;
		}else{
			index ++;
		}
		int lastIndex = -1;
		if(mLastNeighbor != null){
			lastIndex = (Integer) mLastNeighbor.getTag();
		}
		if(index != lastIndex){
			return findViewWithTag(index);
		}

		return mLastNeighbor;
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
	 * The target is stored first so that, when the chapter's page does not exist yet,
	 * setCurrentItem creates it and instantiateItem opens it there. An existing page is scrolled
	 * in place, and the target is cleared so that it is not applied again.
	 */
	@Override
	public void goToPlace(int chapter, int place, int type) {
		mPlace = place;
		mPlaceType = type;
		EpubView ev = (EpubView) findViewWithTag(chapter);
		if(ev == null){
			setCurrentItem(chapter);
		}else{
			// type 2: character offset, type 1: page
			if(type == EpubView.START_OFFSET){
				ev.scrollToOffset(place);
			}else if(type == EpubView.START_PAGE){
				ev.scrollToPage(place);
			}
			mPlace = 0;
			mPlaceType = EpubView.START_NONE;
			setCurrentItem(chapter);
		}

	}

	@Override
	public void goToPlace(int chapter, String hash) {
		EpubView ev = (EpubView) findViewWithTag(chapter);
		mHash = hash;
		// Type 3 makes instantiateItem load mHash when the page is created later. An existing page
		// scrolls to the hash and is then shown.
		mPlaceType = EpubView.START_HASH;
		if(ev == null){
			setCurrentItem(chapter);
		}else{
			ev.scrollToHash(hash);
			mPlace = 0;
			mPlaceType = EpubView.START_NONE;
			setCurrentItem(chapter);
		}

	}

	/**
	 * Colors the pager and its attached pages now, and keeps the color in mColor for pages created
	 * later.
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
	 * A move is measured against the touch-down point: down at y 500 and a move to 420 gives
	 * deltaY 80, which is positive and selects the next chapter. If that neighbor is still
	 * loading, the toast appears and false is returned so the pager does not take the gesture.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:

				mLastTouchY = event.getY();
				break;
			case MotionEvent.ACTION_MOVE:

				final float y = event.getY();
				final int deltaY = (int) (mLastTouchY - y);
				EpubView view = (EpubView) getNeighbor(deltaY);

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
	 * Applies the same check to gestures the pager already handles: a move toward a loading
	 * neighbor shows the toast and is not passed on to the pager.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:

				mLastTouchY = event.getY();
				break;
			case MotionEvent.ACTION_MOVE:

				final float y = event.getY();
				final int deltaY = (int) (mLastTouchY - y);
				EpubView view = (EpubView) getNeighbor(deltaY);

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
