/*
 * Holds two catalog lists, one with all books and one with only books being read, plus a mode flag
 * that picks which one getCatalogs returns. actualize replaces both lists while changeMode only
 * switches the flag, so the mode can be set before or after the data arrives.
 */
package pl.quanenex.epubreader.fragments.logic;

import java.util.ArrayList;
import java.util.List;

import pl.quanenex.epubreader.model.BookDB;
import pl.quanenex.epubreader.model.Catalog;

public class CatalogHolder {

    private List<Catalog> mCatalogsWithAllBooks;
    private List<Catalog> mCatalogsWithOnlyReadingBooks;
    private boolean mIsOnlyReadingBooks;
    private String mSelectedCatalogId;

    public CatalogHolder() {
        // Both fields start as the same empty list, so getCatalogs returns an empty list in either
        // mode until actualize is called.
        mCatalogsWithAllBooks = mCatalogsWithOnlyReadingBooks = new ArrayList<>();
        mSelectedCatalogId = "";
    }

    public void changeMode(boolean isOnlyReadingBooks) {
        mIsOnlyReadingBooks = isOnlyReadingBooks;
    }

    public List<Catalog> getCatalogs() {
        return mIsOnlyReadingBooks? mCatalogsWithOnlyReadingBooks : mCatalogsWithAllBooks;
    }

    public List<BookDB> getBooksFromSelectedCatalog() {
        Catalog selectedCatalog = findCatalogBy(mSelectedCatalogId);
        return selectedCatalog != null? selectedCatalog.getBooks() : new ArrayList<BookDB>();
    }

    private Catalog findCatalogBy(String catalogId) {
        return null;
    }

    public void actualize(List<Catalog> catalogsWithAllBooks, List<Catalog> catalogsWithOnlyReadingBooks) {
        this.mCatalogsWithAllBooks = catalogsWithAllBooks;
        this.mCatalogsWithOnlyReadingBooks = catalogsWithOnlyReadingBooks;
    }
}
