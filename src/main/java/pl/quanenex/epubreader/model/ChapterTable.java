package pl.quanenex.epubreader.model;

import java.util.ArrayList;
import java.util.List;

import pl.quanenex.epubreader.activity.state.ReaderState;
import pl.quanenex.epubreader.book.ConfigHashGenerator;
import pl.quanenex.epubreader.database.DatabaseRow;
import pl.quanenex.epubreader.database.DatabaseTable;

/**
 * Singleton table of Chapter rows.
 */
public class ChapterTable extends DatabaseTable {

	private static ChapterTable sInstance;
	
	/**
	 * The method and the block both lock ChapterTable.class, so the instance is created at most
	 * once.
	 */
	public static synchronized ChapterTable getInstance() {
		if (sInstance == null) {
            synchronized(ChapterTable.class) {
                if(sInstance == null)
                    sInstance = new ChapterTable();
            }
        }
		return sInstance;
	}

	@Override
	public DatabaseRow doMakeRow() {
		return new Chapter();
	}

	@Override
	protected String getTableName() {
		return "chapter";
	}
	
	/**
	 * Returns chapters that are not part of the table of contents for the specified reader state, ordered by chapter number.
	 */
	public List<Chapter> getChaptersForBookAndSettings(String bookId, ReaderState readerState) {
		// Only rows with the current configuration hash match. After a settings change, older rows
		// are skipped until rows exist for the new hash.
		String where = "bookId = ? AND configuration_hash = ? AND for_toc = 0";
		String[] whereArgs = {
				bookId,
				ConfigHashGenerator.gen(readerState)
		};

		String orderBy = "chapter_number ASC";
		DatabaseRow[] dbRows = find(where, whereArgs, orderBy);
		List<Chapter> list = new ArrayList<Chapter>();
		
		for (DatabaseRow r : dbRows) {
			list.add((Chapter) r);
		}
		
		return list;
	}

	/**
	 * Returns chapters that are used in the book's table of contents for the specified reader state.
	 */
	public List<Chapter> getChapters(String bookId, ReaderState readerState) {
		String where = "bookId = ? AND configuration_hash = ? AND for_toc = 1";
		String[] whereArgs = {
				bookId,
				ConfigHashGenerator.gen(readerState)
		};

		// In chapter order; entries of one chapter in the order they were saved.
		DatabaseRow[] dbRows = find(where, whereArgs, "chapter_number ASC, id ASC");
		List<Chapter> list = new ArrayList<Chapter>();

		for (DatabaseRow r : dbRows) {
			list.add((Chapter) r);
		}
		
		return list;
	}
}
