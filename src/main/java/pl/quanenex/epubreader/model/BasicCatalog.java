package pl.quanenex.epubreader.model;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import pl.quanenex.epubreader.database.DatabaseRow;

/**
 * Represents a single catalog.
 */
public abstract class BasicCatalog extends DatabaseRow {

    protected CatalogType mCatalogType;
    protected List<BookDB> mBooksInCatalog;

    protected BasicCatalog(CatalogType catalogType) {
        mCatalogType = catalogType;
        // The catalog holds no books until notifyData loads them.
        mBooksInCatalog = new ArrayList<>();
    }

    /**
     * Reloads the list of books in this catalog.
     */
    public void notifyData(String userId, boolean allBooks) {
        // The list is replaced, not refilled, so lists obtained earlier from getBooks keep the old
        // contents.
        mBooksInCatalog = getBooksFromCatalog(userId, allBooks);
    }

    public CatalogType getType() {
        return mCatalogType;
    }

    public int getIconResId() {
        return mCatalogType.getIcon();
    }

    /**
     * Get title of catalog.
     *
     * @return Title of catalog or empty string.
     */
    public String getTitle(Context context) {
        // A title id of zero or below means no title resource, which gives an empty string.
        return mCatalogType.getTitle() > 0 ? context.getString(mCatalogType.getTitle()) : "";
    }

    public List<BookDB> getBooks() {
        // Returns the live internal list, not a copy.
        return mBooksInCatalog;
    }

    public int getAmountBooks() {
        return mBooksInCatalog.size();
    }

    /**
     * Returns the books in this catalog.
     *
     * @return collection of books
     */
    protected abstract List<BookDB> getBooksFromCatalog(final String userId, boolean allBooks);
}
