/*
 * Singleton access to the chapter_length table, creating ChapterLength rows. It sums a book's
 * chapter lengths with raw SQL, lists them in ascending chapter number, and finds one chapter's
 * entry.
 */
package pl.quanenex.epubreader.model;

import android.database.Cursor;

import pl.quanenex.epubreader.database.DatabaseManager;
import pl.quanenex.epubreader.database.DatabaseRow;
import pl.quanenex.epubreader.database.DatabaseTable;
import pl.quanenex.epubreader.debug.MyLog;

public class ChapterLengthTable extends DatabaseTable {

	private static volatile ChapterLengthTable sInstance;
	private static final String TAG = ChapterLengthTable.class.getSimpleName();
	
	public static ChapterLengthTable getInstance() {
		if (sInstance == null) {
            synchronized(ChapterLengthTable.class) {
                if(sInstance == null)
                    sInstance = new ChapterLengthTable();
            }
        }
		return sInstance;
	}

	@Override
	public DatabaseRow doMakeRow() {
		return new ChapterLength();
	}

	@Override
	protected String getTableName() {
		return "chapter_length";
	}
	
	/**
	 * Lengths 1200 and 800 give 2000. With no rows, SUM yields one row holding NULL, so getString
	 * returns null, parseInt throws, the exception is logged and 0 is returned.
	 */
	public int getTotalCharactersForBook(String bookId) {
		int retVal = 0;
		String query = "SELECT SUM(chapter_length) AS characters FROM " + getName() + " WHERE bookId = ?";
		Cursor c = DatabaseManager.getDatabase().rawQuery(query, new String[] { String.valueOf(bookId) });
		c.moveToFirst();
		try {
			retVal = Integer.parseInt(c.getString(0));
		} catch (Exception e) {
			MyLog.e(TAG, e);
		} finally {
			c.close();
		}
		
		return retVal;
	}
	
	/**
	 * Casts each generic row from find to ChapterLength, keeping the ascending chapter_number
	 * order.
	 */
	public ChapterLength[] getChapterLengthsForBook(String bookId) {
		DatabaseRow[] rows = find("bookId = ?", new String[] { bookId }, "chapter_number ASC");
		ChapterLength[] retVal = new ChapterLength[rows.length];
		for (int i=0; i<retVal.length; i++) {
			retVal[i] = (ChapterLength)rows[i];
		}	
		
		return retVal;
	}
	
	public ChapterLength getLengthForChapter(String bookId, int chapter) {
		// The chapter number goes in as text, so 3 becomes "3", because the argument array holds
		// strings.
		return (ChapterLength)findOne("BookId = ? AND chapter_number = ?", new String[] { bookId, chapter+""}, null);
	}
}
