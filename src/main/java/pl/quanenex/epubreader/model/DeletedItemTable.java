/*
 * Lazily created singleton for the deletedItem table; its only work is naming the table and
 * creating DeletedItem rows.
 */
package pl.quanenex.epubreader.model;

import pl.quanenex.epubreader.database.DatabaseRow;
import pl.quanenex.epubreader.database.DatabaseTable;

public class DeletedItemTable extends DatabaseTable {

	/**
	 * Volatile so the double-checked locking in getInstance is seen complete by other threads.
	 */
	private static volatile DeletedItemTable sInstance;

	public static DeletedItemTable getInstance() {
		if (sInstance == null) {
            synchronized(DeletedItemTable.class) {
                if(sInstance == null)
                    sInstance = new DeletedItemTable();
            }
        }
		return sInstance;
	}

	@Override
	public DatabaseRow doMakeRow() {
		return new DeletedItem();
	}

	@Override
	protected String getTableName() {
		return "deletedItem";
	}
}
