/*
 * Row model for the book_link table, with one row per book id and one string column for each of
 * the epub, mobi and pdf formats. The typed getters and setters read and write these columns
 * through the DatabaseRow value store.
 */
package pl.quanenex.epubreader.model;

import pl.quanenex.epubreader.database.DatabaseRow;
import pl.quanenex.epubreader.database.DatabaseTable;
import pl.quanenex.epubreader.database.RowData;

public class BookLink extends DatabaseRow  {

    public static final RowData BOOK_ID = new RowData("BookId", true);

    public static final RowData EPUB = new RowData("epub");

    public static final RowData MOBI = new RowData("mobi");

    public static final RowData PDF = new RowData("pdf");

    /**
     * These upper-case format labels are not read anywhere in this class.
     */
    public static final String EPUB_STRING = "EPUB";

    public static final String MOBI_STRING = "MOBI";

    public static final String PDF_STRING = "PDF";

    @Override
    public RowData[] getColumnList() {
        // This lists the columns this row reports, so a new RowData field must be added here to
        // take part.
        return new RowData[]{BOOK_ID, EPUB, MOBI, PDF};
    }

    @Override
    public DatabaseTable getTable() {
        return BookLinkTable.getInstance();
    }

    public String getEpub() {
        return getValueString(EPUB);
    }

    public String getMobi() {
        return getValueString(MOBI);
    }

    public String getPdf() {
        return getValueString(PDF);
    }

    public void setEpub(String value) {
        setValue(EPUB, value);
    }

    public void setMobi(String value) {
        setValue(MOBI, value);
    }

    public void setPdf(String value) {
        setValue(PDF, value);
    }
}
