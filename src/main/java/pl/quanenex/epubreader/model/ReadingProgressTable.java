/*
 * Gives access to the ReadingProgress table through one lazily created instance, and its doMakeRow
 * builds a ReadingProgress for each row it reads. Its queries return rows with syncStatus 1 and
 * rows whose reset flag is 1.
 */
package pl.quanenex.epubreader.model;

import pl.quanenex.epubreader.database.DatabaseRow;
import pl.quanenex.epubreader.database.DatabaseTable;

public class ReadingProgressTable extends DatabaseTable {
	private static volatile ReadingProgressTable sInstance;
    public static final String TABLE_NAME = "ReadingProgress";
    public static final String TAG = ReadingProgressTable.class.getSimpleName();

	/**
	 * Lazily created singleton, checked again under a lock.
	 *
	 * @return Singleton of ReadingProgressTable.
	 */
	public static ReadingProgressTable getInstance() {
		// The volatile field is read once into a local variable and checked again under the class
		// lock, so only one instance is ever created.
		ReadingProgressTable result = ReadingProgressTable.sInstance;
		if (result == null) {
			synchronized (ReadingProgressTable.class) {
				result = ReadingProgressTable.sInstance;
				if (result == null) {
					ReadingProgressTable.sInstance = result = new ReadingProgressTable();
				}
			}
		}

		return result;
	}

	@Override
	public DatabaseRow doMakeRow() {
		return new ReadingProgress();
	}

    @Override
    protected String getTableName() {
        return TABLE_NAME;
    }

    public DatabaseRow[] getModifiedItems(){
		return find("syncStatus = ?", new String[]{"1"}, null);
	}

    public DatabaseRow[] getResetItems() {
        // The condition is written in full, so the argument array is empty.
        return find("reset = 1", new String[] {}, null);
    }
}
