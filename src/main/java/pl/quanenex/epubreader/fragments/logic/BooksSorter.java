/*
 * Sorts a copy of a book list by a sort type kept in shared preferences under a caller-given key,
 * so each screen using its own key remembers its own order. The type is read once in the
 * constructor and written back by changeSortType. When the filter flag is set, sort includes only
 * books that have not been downloaded.
 */
package pl.quanenex.epubreader.fragments.logic;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import pl.quanenex.epubreader.model.BookComparison;
import pl.quanenex.epubreader.model.BookDB;
import pl.quanenex.epubreader.model.BooksSortType;
import pl.quanenex.epubreader.utils.SharedPreferencesHelper;

public class BooksSorter {

    private boolean filterIsActive;
    private List<BookDB> mBooks;
    private SharedPreferencesHelper mSharedPreferencesHelper;
    private final BooksSortType mDefaultSortType;
    private String mSortPrefsKey;
    private BooksSortType mSortType;

    public BooksSorter(Activity activity, String sortPreferenceKey, BooksSortType defaultSortType) {
        mSharedPreferencesHelper = SharedPreferencesHelper.getInstance(activity);
        mSortPrefsKey = sortPreferenceKey;
        mDefaultSortType = defaultSortType;
        mSortType = restoreSortTypeFrom(mSortPrefsKey);
        mBooks = new ArrayList<>();
    }

    private BooksSortType restoreSortTypeFrom(String prefKey) {
        String sortTypeName = mSharedPreferencesHelper.getString(prefKey, mDefaultSortType.toString());
        // valueOf throws IllegalArgumentException if the stored name is not a BooksSortType
        // constant.
        return BooksSortType.valueOf(sortTypeName);
    }

    public void setBooks(List<BookDB> books) {
        // Copies the list so later changes made by the caller do not affect sorting.
        mBooks = new ArrayList<>(books);
    }

    public List<BookDB> sort() {
        // Sorting a new list leaves mBooks in its stored order for the next call.
        List<BookDB> sortedBooks = new ArrayList<>(filterIsActive? filterBooksToDownload() : mBooks);
        Collections.sort(sortedBooks, getComparatorBy(mSortType));
        return sortedBooks;
    }

    public void setFilterIsActive(boolean filterIsActive) {
        this.filterIsActive = filterIsActive;
    }

    private List<BookDB> filterBooksToDownload() {
        List<BookDB> filteredBooks = new ArrayList<>();
        for (BookDB book : mBooks) {
            // Null entries are kept along with books not yet downloaded.
            if (book == null || !book.hasBeenDownloaded()) {
                filteredBooks.add(book);
            }
        }
        return filteredBooks;
    }

    private Comparator<BookDB> getComparatorBy(BooksSortType sortType) {
        Comparator<BookDB> comparator;
        switch (sortType) {
            case BY_LAST_READ:
                comparator = new BookComparison.LastReadComparator();
                break;
            case BY_AUTHOR:
                comparator = new BookComparison.AuthorComparator();
                break;
            case BY_TITLE:
                comparator = new BookComparison.TitleComparator();
                break;
            // BY_REMINDED and any type not listed here both sort by progress.
            case BY_REMINDED:
                comparator = new BookComparison.ProgressComparator();
                break;
            default:
                comparator = new BookComparison.ProgressComparator();
        }
        return comparator;
    }

    public void changeSortType(BooksSortType sortType) {
        mSortType = sortType;
        // Persisting the name lets a new sorter created with the same key restore this type.
        mSharedPreferencesHelper.setStringSharedPrefs(mSortPrefsKey, mSortType.toString());
    }

    public BooksSortType getCurrentSortType() {
        return mSortType;
    }
}
