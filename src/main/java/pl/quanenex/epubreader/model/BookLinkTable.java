/*
 * Lazily created, process-wide singleton for the book_link table, which hands out empty BookLink
 * rows for the DatabaseTable base to fill.
 */
package pl.quanenex.epubreader.model;

import pl.quanenex.epubreader.database.DatabaseRow;
import pl.quanenex.epubreader.database.DatabaseTable;

public class BookLinkTable extends DatabaseTable {

    public static final String TAG = BookLinkTable.class.getPackage() + "." + BookLinkTable.class.getName();

    private static volatile BookLinkTable sInstance = null;

    /**
     * Double-checked locking: the volatile field publishes the finished instance to other threads,
     * and the local copy means the common path reads that field once.
     */
    public static BookLinkTable getInstance() {
        BookLinkTable res = sInstance;
        if (res == null) {
            synchronized (BookLinkTable.class) {
                res = sInstance;
                if (res == null) {
                    sInstance = res = new BookLinkTable();
                }
            }
        }

        return res;
    }


    @Override
    public DatabaseRow doMakeRow() {
        return new BookLink();
    }

    @Override
    protected String getTableName() {
        return "book_link";
    }

}
