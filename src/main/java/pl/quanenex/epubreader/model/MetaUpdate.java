/*
 * A meta_update row pairing a BookId with an updatedAt text value. MetaUpdateTable finds it by
 * BookId and saves the later of the stored and incoming dates.
 */
package pl.quanenex.epubreader.model;

import pl.quanenex.epubreader.database.DatabaseRow;
import pl.quanenex.epubreader.database.DatabaseTable;
import pl.quanenex.epubreader.database.RowData;

public class MetaUpdate extends DatabaseRow {

	
	public static final RowData BOOK_ID = new RowData("BookId", true);
	public static final RowData UPDATED_AT = new RowData("updatedAt", "text");

	public MetaUpdate(){}
	
	public MetaUpdate(String bookID) {
		setValue(BOOK_ID, bookID);
	}

	@Override
	public RowData[] getColumnList() {
		return new RowData[] {
			BOOK_ID,
			UPDATED_AT
		};
	}

	@Override
	public DatabaseTable getTable() {
		return MetaUpdateTable.getInstance();
	}
	
	public String getUpdatedAt() {
		return getValueString(UPDATED_AT);
	}
	
	/**
	 * Stores the date string exactly as given; choosing the later date is done before this call.
	 */
	public void setUpdatedAt(String date) {
		setValue(UPDATED_AT, date);
	}
}
