/*
 * A link row that ties one tag id to one book id under an autoincrement id, and is stored through
 * CatalogBookTable.
 */
package pl.quanenex.epubreader.model;

import pl.quanenex.epubreader.database.DatabaseRow;
import pl.quanenex.epubreader.database.DatabaseTable;
import pl.quanenex.epubreader.database.RowData;

public class CatalogBook extends DatabaseRow {

    public static final RowData ID = new RowData("id", "AUTOINCREMENT");

    public static final RowData BOOK_ID = new RowData("bookId");

    public static final RowData TAG_ID = new RowData("tagId");

    public CatalogBook() {}

    /**
     * Sets only the book and tag ids and leaves ID unset.
     */
    public CatalogBook(String tagId, String bookId) {
        setValue(BOOK_ID, bookId);
        setValue(TAG_ID, tagId);
    }

    @Override
    public RowData[] getColumnList() {
        return new RowData[]{ID, BOOK_ID, TAG_ID};
    }

    @Override
    public DatabaseTable getTable() {
        return CatalogBookTable.getInstance();
    }
}
