/*
 * Singleton data-access object for the TagBook link table that ties tags to books, creating
 * CatalogBook rows through doMakeRow. The counting and id-listing methods run raw SQL that joins
 * this table to the book table, optionally keeping only books whose opened column is 1.
 * replaceBookIds moves every link row of one book over to a new book id.
 */
package pl.quanenex.epubreader.model;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import pl.quanenex.epubreader.database.DatabaseManager;
import pl.quanenex.epubreader.database.DatabaseRow;
import pl.quanenex.epubreader.database.DatabaseTable;
import pl.quanenex.epubreader.debug.MyLog;

public class CatalogBookTable extends DatabaseTable {

	/**
	 * Declared volatile so the double-checked locking in getInstance hands other threads a fully
	 * constructed instance.
	 */
	private static volatile CatalogBookTable sInstance;
	private static final String TAG = CatalogBookTable.class.getSimpleName();

	/**
	 * The outer null check skips the lock once the instance exists; the inner check stops two
	 * threads that both saw null from each creating one.
	 */
	public static CatalogBookTable getInstance() {
		if (sInstance == null) {
			synchronized (CatalogBookTable.class) {
				if (sInstance == null) {
					sInstance = new CatalogBookTable();
				}
			}
		}
		return sInstance;
	}

	@Override
	public DatabaseRow doMakeRow() {
		return new CatalogBook();
	}

	@Override
	protected String getTableName() {
		return "TagBook";
	}

	/**
	 * COUNT(*) yields one row even when no links match, so moveToFirst lands on a row; if parsing
	 * fails, the exception is logged and the initial 0 is returned.
	 */
	public int getBookCountForTag(String tagID, boolean onlyOpened) {
		int retVal = 0;
		String query;
		if (!onlyOpened) {
			query = "SELECT COUNT(*) as count FROM " + getName() + " INNER JOIN " + BookDBTable.getInstance().getName() + " ON TagBook.bookId = book.Id" + " WHERE TagBook.tagId = ?";
		} else {
			query = "SELECT COUNT(*) as count FROM " + getName() + " INNER JOIN " + BookDBTable.getInstance().getName() + " ON TagBook.bookId = book.Id" + " WHERE TagBook.tagId = ? AND book.opened=1";
		}

		// The tag id is bound as a query argument rather than joined into the SQL text; a null
		// tagID becomes the string "null".
		Cursor c = DatabaseManager.getDatabase().rawQuery(query, new String[] { String.valueOf(tagID) });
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

	public String[] getBookIdsForTag(String tagID, boolean onlyOpened) {
		String query;
		String[] ids = null;
		if (!onlyOpened) {
			query = "SELECT TagBook.bookId as id FROM " + getName() + " INNER JOIN " + BookDBTable.getInstance().getName() + " ON TagBook.bookId = book.Id" + " WHERE tagId = ?";
		} else {
			query = "SELECT TagBook.bookId as ids FROM " + getName() + " INNER JOIN " + BookDBTable.getInstance().getName() + " ON TagBook.bookId = book.Id" + " WHERE TagBook.tagId = ? AND book.opened=1";
		}
		Cursor c = DatabaseManager.getDatabase().rawQuery(query, new String[] { String.valueOf(tagID) });
		try {
			// Sized from the cursor's row count and filled by cursor position, so index i holds
			// the i-th result row; with no matches the array is empty rather than null.
			ids = new String[c.getCount()];

			while (c.moveToNext()) {
				ids[c.getPosition()] = c.getString(0);
			}
		} finally {
			c.close();
		}

		return ids;
	}

	/**
	 * Each link row found for oldBookId keeps its tag and is saved with newBookId in place of the
	 * old id.
	 */
	public void replaceBookIds(String oldBookId, String newBookId) {
		List<String> tagIdsToRecount = new ArrayList<String>();

		DatabaseRow[] rows = find("bookId = ?", new String[] { oldBookId }, null);

		for (DatabaseRow r : rows) {
			CatalogBook tb = (CatalogBook) r;
			tb.setValue(CatalogBook.BOOK_ID, newBookId);
			tb.save();
			String tagId = tb.getValueString(CatalogBook.TAG_ID);
			if (!tagIdsToRecount.contains(tagId)) {
				tagIdsToRecount.add(tagId);
			}
			tb.save();
		}

	}

}
