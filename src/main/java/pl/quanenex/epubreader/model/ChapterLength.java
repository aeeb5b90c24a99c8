/*
 * A per-book, per-chapter character count row kept in ChapterLengthTable, read back through
 * getters that unbox the stored integers.
 */
package pl.quanenex.epubreader.model;

import pl.quanenex.epubreader.database.DatabaseRow;
import pl.quanenex.epubreader.database.DatabaseTable;
import pl.quanenex.epubreader.database.RowData;

public class ChapterLength extends DatabaseRow {

	public static final RowData ID = new RowData("id", "AUTOINCREMENT");
	public static final RowData BOOK_ID = new RowData("bookId");
	public static final RowData CHAPTER_NUMBER = new RowData("chapter_number", "integer");
	public static final RowData CHAPTER_LENGTH = new RowData("chapter_length", "integer");
	
	@Override
	public RowData[] getColumnList() {
		return new RowData[] { ID, BOOK_ID, CHAPTER_NUMBER, CHAPTER_LENGTH };
	}

	@Override
	public DatabaseTable getTable() {
		return ChapterLengthTable.getInstance();
	}
	
	/**
	 * Unboxes the stored value, so the column must hold an Integer.
	 */
	public int getChapterNumber() {
		return (Integer)getValue(CHAPTER_NUMBER);
	}

	public int getChapterLength() {
		return (Integer)getValue(CHAPTER_LENGTH);
	}
}
