/*
 * Common contract of the horizontal and vertical chapter pagers, whose pages are EpubViews that
 * each show one chapter of a Book. Pages report back through notifyPage and savePage, while
 * goToPlace jumps to a chapter at a position or anchor.
 */
package pl.quanenex.epubreader.view.pager;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewTreeObserver;

import nl.siegmann.epublib.domain.Book;

import pl.quanenex.epubreader.activity.state.BookState;
import pl.quanenex.epubreader.view.epub.EpubView;

public interface ChaptersPager {
	View getCurrentView();
	void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);
	void setBook(Book book, BookState bookState);
    void notifyPage(EpubView chapterView);
	void savePage(EpubView chapterView, int page);
	void reloadChapters(boolean horizontal);
	void reload();
	void setBackgroundColor(int parseColor);
	void goToPlace(int chapter, int place, int type);
	void goToPlace(int chapter, String hash);

	int getChildCount();
	ViewTreeObserver getViewTreeObserver();
	int getCurrentItem();
}
