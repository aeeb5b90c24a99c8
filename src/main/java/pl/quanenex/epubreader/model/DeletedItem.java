/*
 * A row of the deletedItem table that records a deleted item's type, guid and book id. ITEM_TAG,
 * ITEM_BOOKMARK and ITEM_NOTE are the type codes that go into the integer type column. The getters
 * read the values back, and getType unboxes the type as an int.
 */
package pl.quanenex.epubreader.model;

import pl.quanenex.epubreader.database.DatabaseRow;
import pl.quanenex.epubreader.database.DatabaseTable;
import pl.quanenex.epubreader.database.RowData;

public class DeletedItem extends DatabaseRow {

    public static final int ITEM_TAG = 0;
    public static final int ITEM_BOOKMARK = 1;
    public static final int ITEM_NOTE = 2;

    public static final RowData TYPE = new RowData("type", "integer");
    /**
     * Of the three columns, only GUID is built with the true flag.
     */
    public static final RowData GUID = new RowData("guid", true);
    public static final RowData BOOK_ID = new RowData("bookId");

    public DeletedItem() {
    }

    public DeletedItem(int type, String guid, String bookId) {
        setValue(TYPE, type);
        setValue(GUID, guid);
        setValue(BOOK_ID, bookId);
    }

    public String getGuid() {
    	return getValueString(GUID);
    }
    
    public String getBookId() {
    	return getValueString(BOOK_ID);
    }
    
    /**
     * Unboxes the stored type, so the column must hold an Integer.
     */
    public int getType() {
    	return (Integer)getValue(TYPE);
    }

    @Override
    public RowData[] getColumnList() {
        return new RowData[]{
                TYPE,
                GUID,
                BOOK_ID
        };
    }

    @Override
    public DatabaseTable getTable() {
        return DeletedItemTable.getInstance();
    }
}
