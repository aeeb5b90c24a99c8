/*
 * Singleton table object for chapter_page that only names the table and creates empty ChapterPage
 * rows for the inherited query and save logic.
 */
package pl.quanenex.epubreader.model;

import pl.quanenex.epubreader.database.DatabaseRow;
import pl.quanenex.epubreader.database.DatabaseTable;

public class ChapterPageTable extends DatabaseTable {

	/**
	 * Volatile so the double-checked creation in getInstance is seen complete by other threads.
	 */
	private static volatile ChapterPageTable sInstance;
	private static final String TAG = ChapterPageTable.class.getSimpleName();
	
	public static ChapterPageTable getInstance() {
		if (sInstance == null) {
            synchronized(ChapterPageTable.class) {
                if(sInstance == null)
                    sInstance = new ChapterPageTable();
            }
        }
		return sInstance;
	}

	@Override
	public DatabaseRow doMakeRow() {
		return new ChapterPage();
	}

	@Override
	protected String getTableName() {
		return "chapter_page";
	}	
}
