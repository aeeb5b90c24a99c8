package pl.quanenex.epubreader.database;

import android.database.sqlite.SQLiteDatabase;

/**
 * Implementations must use the db argument, because callOnUpdate runs while DatabaseManager is
 * still being constructed.
 */
public abstract class DataUpdater {

	/**
	 * Method updates database 
     * NOTE: DatabaseManager.getDatabase() will not be able to use 
     * because db comes onUpgrade is used before db is opened.
     */
	protected abstract void callOnUpdate(SQLiteDatabase db, int oldVersion, int newVersion);
}
