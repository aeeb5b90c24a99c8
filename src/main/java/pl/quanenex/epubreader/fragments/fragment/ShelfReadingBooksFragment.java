/*
 * Adapts the shared shelf screen to the books currently being read. It gives its own menu,
 * empty-list messages, tracking hit name and preference keys for list mode and sort order. The
 * hooks match those of the whole-shelf fragment, except that its CatalogsAsyncCreator is built
 * with flag true and the reading-now title. The creator is cancelled when the fragment stops.
 */
package pl.quanenex.epubreader.fragments.fragment;

import android.view.Menu;
import android.view.MenuInflater;

import pl.quanenex.epubreader.R;
import pl.quanenex.epubreader.adapter.ShelfBooksAdapter;
import pl.quanenex.epubreader.listener.CreateCatalogsListener;
import pl.quanenex.epubreader.model.CatalogType;
import pl.quanenex.epubreader.sync.CatalogsAsyncCreator;
import pl.quanenex.epubreader.tracking.GemiusUtils;

public class ShelfReadingBooksFragment extends AbstractShelfFragment {

    private static final int FRAGMENT_TITLE_RES_ID = R.string.reading_now;
    /**
     * These keys are separate from the whole-shelf keys, so list mode and sort choice are
     * remembered for each screen on its own.
     */
    public static final String LAST_LIST_TYPE_OPEN_BOOK_FRAGMENT_KEY = "adapter_type_read";
    public static final String SORT_ELEMENT_OPEN_BOOK_FRAGMENT_KEY = "sort_open_element";
    private CatalogsAsyncCreator asyncCatalogsCreator;

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        // The inflate happens before the parent call, so the parent works on a menu that already
        // holds this screen's items.
        inflater.inflate(R.menu.shelf_reading_books, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    protected int getNoItemsTextResId(CatalogType catalogType, boolean isLogged) {
        int resId;
        switch (catalogType) {
            case ALL_BOOKS:
                resId = isLogged ? R.string.shelf_not_found_all_opened_books : R.string.shelf_not_found_all_opened_books_no_logged;
                break;
            default:
                resId = R.string.shelf_not_found_books_in_catalog;
                break;
        }
        return resId;
    }

    @Override
    protected void gemiusSendHit() {
        GemiusUtils.getInstance().sendHit(mActivity, "read");
    }

    @Override
    protected void createAsyncCatalogsAdapter(CreateCatalogsListener catalogsListener) {
        // A fresh creator is made on each call and given the listener that receives the built
        // catalogs.
        asyncCatalogsCreator = new CatalogsAsyncCreator(mActivity, true, FRAGMENT_TITLE_RES_ID);
        asyncCatalogsCreator.setCatalogsListener(catalogsListener);
        if (asyncCatalogsCreator == null || asyncCatalogsCreator.isFinished()) {
            asyncCatalogsCreator.execute();
        }
    }

    @Override
    protected String getSortPrefsKey() {
        return SORT_ELEMENT_OPEN_BOOK_FRAGMENT_KEY;
    }

    @Override
    protected void saveAdapterMode(int adapterMode) {
        // Saved under this screen's key, which getAdapterMode reads with the list mode as its
        // default.
        sharedPreferencesHelper.setIntSharedPrefs(LAST_LIST_TYPE_OPEN_BOOK_FRAGMENT_KEY, adapterMode);
    }

    @Override
    protected int getAdapterMode() {
        // Returns the list mode when no mode has been saved for this screen yet.
        return sharedPreferencesHelper.getIntSharedPrefs(LAST_LIST_TYPE_OPEN_BOOK_FRAGMENT_KEY, ShelfBooksAdapter.MY_SHELF_LIST_MODE);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stopping before any load has started leaves the field null, and this check skips the
        // cancel call in that case.
        if (asyncCatalogsCreator != null) {
            asyncCatalogsCreator.cancel(false);
        }
    }
}
