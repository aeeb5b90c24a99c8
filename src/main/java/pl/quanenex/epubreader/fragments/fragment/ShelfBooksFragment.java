/*
 * Adapts the shared shelf screen to the user's whole shelf. It supplies the menu resource, the
 * empty-list message for each catalog type, the tracking hit name, and the preference keys under
 * which this screen's list mode and sort choice are stored. The abstract parent calls these hooks.
 * Catalogs are built by a CatalogsAsyncCreator made with flag false and this screen's title, and
 * the creator is cancelled when the fragment stops.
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

public class ShelfBooksFragment extends AbstractShelfFragment {

    private static final int FRAGMENT_TITLE_RES_ID = R.string.on_bookself;
    /**
     * These keys differ from the ones used by the reading-now fragment, so each screen keeps its
     * own list mode and sort order.
     */
    public static final String LAST_LIST_TYPE_MY_SHELF_FRAGMENT_KEY = "adapter_type_shelf";
    public static final String SORT_ELEMENT_MY_SHELF_FRAGMENT_KEY = "sort_element";
    private CatalogsAsyncCreator asyncCatalogsCreator;

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is cleared and this screen's items are inflated before the parent runs, so the
        // parent's handling sees the shelf items already present.
        menu.clear();
        inflater.inflate(R.menu.shelf_books, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    protected void gemiusSendHit() {
        GemiusUtils.getInstance().sendHit(mActivity, "my_shelf");
    }

    @Override
    protected int getNoItemsTextResId(CatalogType catalogType, boolean isLogged) {
        int resId;
        switch (catalogType) {
            case ALL_BOOKS:
                resId = isLogged ? R.string.shelf_not_found_all_books : R.string.shelf_not_found_all_books_no_logged;
                break;
            case ALLEGRO_BOOKS:
                resId = R.string.shelf_not_found_allegro_books;
                break;
            case READ_BOOKS:
                resId = R.string.shelf_not_found_read_books;
                break;
            default:
                resId = R.string.shelf_not_found_books_in_catalog;
                break;
        }
        return resId;
    }

    @Override
    protected void createAsyncCatalogsAdapter(CreateCatalogsListener catalogsListener) {
        // A new creator replaces the field on every call, and it gets the listener that receives
        // the built catalogs.
        asyncCatalogsCreator = new CatalogsAsyncCreator(mActivity, false, FRAGMENT_TITLE_RES_ID);
        asyncCatalogsCreator.setCatalogsListener(catalogsListener);
        if (asyncCatalogsCreator == null || asyncCatalogsCreator.isFinished()) {
            asyncCatalogsCreator.execute();
        }
    }

    @Override
    protected String getSortPrefsKey() {
        return SORT_ELEMENT_MY_SHELF_FRAGMENT_KEY;
    }

    @Override
    protected void saveAdapterMode(int adapterMode) {
        // The mode is stored under this screen's key and read back by getAdapterMode.
        sharedPreferencesHelper.setIntSharedPrefs(LAST_LIST_TYPE_MY_SHELF_FRAGMENT_KEY, adapterMode);
    }

    @Override
    protected int getAdapterMode() {
        // Returns the list mode when no mode has been saved for this screen yet.
        return sharedPreferencesHelper.getIntSharedPrefs(LAST_LIST_TYPE_MY_SHELF_FRAGMENT_KEY, ShelfBooksAdapter.MY_SHELF_LIST_MODE);
    }

    @Override
    public void onStop() {
        super.onStop();
        // The null check covers a stop that happens before any catalog load was started.
        if (asyncCatalogsCreator != null) {
            asyncCatalogsCreator.cancel(false);
        }
    }
}
