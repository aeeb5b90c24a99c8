/*
 * Connects the shelf screen to catalog data: it owns a BookDownloader and a CatalogHolder and
 * pushes the catalog list for the current mode to a ShelfView. init must run first, since it sets
 * the mode and the view that populatesCatalogs writes to. After that, each onNotifyCatalogs call
 * stores the new lists and refreshes the view. The javax.inject @Singleton annotation marks it for
 * one shared instance under an injection container.
 */
package pl.quanenex.epubreader.fragments.logic;

import android.content.Context;

import java.util.List;

import javax.inject.Singleton;

import pl.quanenex.epubreader.fragments.fragment.ShelfView;
import pl.quanenex.epubreader.listener.NotifyCatalogsListener;
import pl.quanenex.epubreader.listener.SearchListener;
import pl.quanenex.epubreader.model.BooksSortType;
import pl.quanenex.epubreader.model.Catalog;

@Singleton
public class ShelfBooksPresenter implements SearchListener, NotifyCatalogsListener {

    private Context mContext;
    private BookDownloader mBookDownloader;
    private BooksSorter mSorter;
    private ShelfView mShelfView;
    private CatalogHolder mCatalogHolder;

    public ShelfBooksPresenter(Context context) {
        this.mContext = context;
        this.mBookDownloader = new BookDownloader(context);
        this.mCatalogHolder = new CatalogHolder();
    }

    public void init(boolean isOnlyReadingBooks, String preferencesPrefix, ShelfView shelfView) {
        mCatalogHolder.changeMode(isOnlyReadingBooks);
        mShelfView = shelfView;
        populatesCatalogs();
        populatesBooks();
    }

    public void refreshCatalogs() {
    }

    private void populatesCatalogs() {
        List<Catalog> catalogs = mCatalogHolder.getCatalogs();
        mShelfView.populateCatalogsList(catalogs);
    }

    private void populatesBooks() {
    }

    public void changeSortType(BooksSortType sortType) {
    }

    public void changeCatalog(Catalog catalog) {
    }

    public BooksSortType getCurrentSortType() {
        return BooksSortType.BY_TITLE;
    }

    @Override
    public void onNotifyCatalogs(List<Catalog> catalogsWithBooks, List<Catalog> catalogsWithReadingBooks) {
        // Stores both lists before repopulating, so the view receives the list for whichever mode
        // init chose.
        mCatalogHolder.actualize(catalogsWithBooks, catalogsWithReadingBooks);
        populatesCatalogs();
    }

    @Override
    public void onSearchBy(String phrase) {
    }

    @Override
    public void onCancelSearching() {
    }
}
