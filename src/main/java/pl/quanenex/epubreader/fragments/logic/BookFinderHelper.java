/*
 * Turns search-field input into search requests for a SearchListener, debouncing typing so a
 * search runs only after the text has stopped changing for 500 ms. Submitting searches at once,
 * and collapsing the search menu item sends an empty phrase.
 */
package pl.quanenex.epubreader.fragments.logic;

import android.content.Context;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.widget.SearchView;

import pl.quanenex.epubreader.listener.SearchListener;

public class BookFinderHelper implements SearchView.OnQueryTextListener, MenuItem.OnActionExpandListener {

    private static final int DELAY_FOR_SEARCHING_BOOKS_IN_MS = 500;
    private static final String EMPTY_STRING = "";

    private View mOutsideArea;
    private SearchListener mSearchListener;
    private String mEnterSearchText;
    private Handler mHandler;
    private Context mContext;

    public BookFinderHelper(Context context, SearchListener searchListener) {
        mContext = context;
        mSearchListener = searchListener;
        init();
    }

    private void init() {
        // A Handler built with no arguments binds to the looper of the constructing thread, so the
        // delayed search runs on that thread.
        mHandler = new Handler();
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        mEnterSearchText = query;
        mSearchListener.onSearchBy(mEnterSearchText);
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        mEnterSearchText = newText;
        // Removing the pending search first restarts the delay on every keystroke: typing "abc"
        // with gaps under 500 ms yields a single search for "abc" 500 ms after the last key.
        mHandler.removeCallbacks(mPerformSearch);
        mHandler.postDelayed(mPerformSearch, DELAY_FOR_SEARCHING_BOOKS_IN_MS);
        return true;
    }

    @Override
    public boolean onMenuItemActionExpand(MenuItem menuItem) {
        return true;
    }

    @Override
    public boolean onMenuItemActionCollapse(MenuItem item) {
        mSearchListener.onSearchBy(EMPTY_STRING);
        return true;
    }

    Runnable mPerformSearch = new Runnable() {
        @Override
        public void run() {
            // Reads the field when it runs, so the latest text wins.
            mSearchListener.onSearchBy(mEnterSearchText);
        }
    };
}
