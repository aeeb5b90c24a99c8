/*
 * Gives shared access to the book table through one lazily created instance, and adds count
 * queries, per-user listings, temporary-id generation, bulk cleanup and creation or update from
 * API JSON. Per-user listings match rows whose user_id equals the given id or is NULL, so books
 * with no owner appear for every user. Each count method logs any failure and returns 0. Rows
 * built here are BookDB objects, so results of find and makeRow can be cast to that type.
 */
package pl.quanenex.epubreader.model;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import pl.quanenex.epubreader.database.DatabaseManager;
import pl.quanenex.epubreader.database.DatabaseRow;
import pl.quanenex.epubreader.database.DatabaseTable;
import pl.quanenex.epubreader.debug.MyLog;

public class BookDBTable extends DatabaseTable {

    /**
     * Prefix for ids assigned before a book has a permanent id; getUnregisteredBooks selects rows
     * by it.
     */
    public static final String TEMP_ID_ROOT = "temp_";

    private static final String TABLE_NAME = "book";
    private static final String TAG = BookDBTable.class.getSimpleName();

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile BookDBTable sInstance = null;

    public static BookDBTable getInstance() {
        if (sInstance == null) {
            synchronized(BookDBTable.class) {
                if (sInstance == null) {
                    sInstance = new BookDBTable();
                }
            }
        }
        return sInstance;
    }

    @Override
    public DatabaseRow doMakeRow() {
        // Each row this table builds is a BookDB, which is why the casts in this class and in
        // BookDB hold.
        return new BookDB();
    }

    @Override
    protected String getTableName() {
        return TABLE_NAME;
    }

    

    /**
     * COUNT(*) returns one row even on an empty table. Any exception, such as an unknown column,
     * is logged and gives 0. With opened set, only rows whose opened is 1 are counted.
     */
    public int getPdfCount(boolean opened) {
        String query = "SELECT COUNT(*) as count FROM " + getName() +" WHERE FileType = 'PDF'";
        if(opened) {
            query = query + " AND opened = 1";
        }
        Cursor cursor = DatabaseManager.getDatabase().rawQuery(query, null);
        int count = 0;
        try {
            cursor.moveToFirst();
            count = Integer.parseInt(cursor.getString(0));
        } catch (Exception exc) {
            MyLog.e(TAG, exc);
        }
        finally {
            cursor.close();
        }
        return count;
    }
    
    public int getAllCount(boolean opened) {
        String query = "SELECT COUNT(*) as count FROM " + getName();
        if(opened) {
            // This query has no filter of its own, so the opened condition starts the WHERE clause
            // here instead of joining it with AND.
            query = query + " WHERE opened = 1";
        }
        Cursor cursor = DatabaseManager.getDatabase().rawQuery(query, null);
        int count = 0;
        try {
            cursor.moveToFirst();
            count = Integer.parseInt(cursor.getString(0));
        } catch (Exception exc) {
            MyLog.e(TAG, exc);
        }
        finally {
            cursor.close();
        }
        return count;
    }
    
    public int getSampleCount(boolean opened) {
        String query = "SELECT COUNT(*) as count FROM " + getName() +" WHERE sample = 1";
        if(opened) {
            query = query + " AND opened = 1";
        }
        Cursor cursor = DatabaseManager.getDatabase().rawQuery(query, null);
        int count = 0;
        try {
            cursor.moveToFirst();
            count = Integer.parseInt(cursor.getString(0));
        } catch (Exception exc) {
            MyLog.e(TAG, exc);
        }
        finally {
            cursor.close();
        }
        return count;
    }
    
    public int getAllegroBookCount(boolean opened) {
        String query = "SELECT COUNT(*) as count FROM " + getName() +" WHERE allegro = 1";
        if(opened) {
            query = query + " AND opened = 1";
        }
        Cursor cursor = DatabaseManager.getDatabase().rawQuery(query, null);
        int count = 0;
        try {
            cursor.moveToFirst();
            count = Integer.parseInt(cursor.getString(0));
        } catch (Exception exc) {
            MyLog.e(TAG, exc);
        }
        finally {
            cursor.close();
        }
        return count;
    }

    public int getFinishedBookCount(boolean opened) {
        String query = "SELECT COUNT(*) as count FROM " + getName() +" WHERE finished = 1 ";
        if(opened) {
            query = query + " AND opened = 1";
        }
        Cursor cursor = DatabaseManager.getDatabase().rawQuery(query, null);
        int count = 0;
        try {
            cursor.moveToFirst();
            count = Integer.parseInt(cursor.getString(0));
        } catch (Exception exc) {
            MyLog.e(TAG, exc);
        }
        finally {
            cursor.close();
        }
        return count;
    }
    
    public List<BookDB> findAll(String userId, boolean opened) {
        // true lists books with reading progress; false lists all of the user's books.
        return opened ? findAllReading(userId) : findAllBooks(userId);
    }

    public List<BookDB> findAllReading(String userId) {
        List<BookDB> result = new ArrayList<BookDB>();

        // The inner join keeps only books that have a progress row with percent above '0',
        // compared against a text literal. The file name must also be non-null, and the owner must
        // match or be NULL.
        String query  = "SELECT * FROM " + super.getName() + " INNER JOIN ReadingProgress ON " + super.getName() + "." +
                                BookDB.ID.getName() + " = ReadingProgress." + ReadingProgress.BOOK_ID.getName() + " WHERE " +
                                "ReadingProgress." + ReadingProgress.READ_PROGRESS_PERCENT.getName() + " > '0' AND " +
                                super.getName() + "." + BookDB.FILE_NAME.getName() + " IS NOT NULL AND (" +
                                super.getName() + "." + BookDB.USER_ID.getName() + " = ? OR " + 
                                super.getName() + "." + BookDB.USER_ID.getName() + " IS NULL)";
        // String.valueOf turns a null userId into the text "null", so it then matches only rows
        // with a NULL user_id or that literal text.
        Cursor cursor = DatabaseManager.getDatabase().rawQuery(query , new String[] { String.valueOf(userId) });
        try {
            while (cursor.moveToNext()) {
              Map<String, Object> map = cursorToHashMap(cursor);
              result.add((BookDB)makeRow(map));
            }
        }
        finally {
            cursor.close();
        }
        return result;
    }

    public List<BookDB> findAllBooks(String userId) {
        List<BookDB> result = new ArrayList<BookDB>();

        // Only OR is used here, so no parentheses are needed. Every row owned by the user or by no
        // one is returned.
        String query  = "SELECT * FROM " + super.getName() + " WHERE " +
                        BookDB.USER_ID.getName() + " = ? OR " + 
                        BookDB.USER_ID.getName() + " IS NULL";
        Cursor cursor = DatabaseManager.getDatabase().rawQuery(query , new String[] { String.valueOf(userId) });
        try {
            while (cursor.moveToNext()) {
              Map<String, Object> map = cursorToHashMap(cursor);
              result.add((BookDB)makeRow(map));
            }
        }
        finally {
            cursor.close();
        }
        return result;
    }
    
    public int getOpenBookCount() {
        String query = "SELECT COUNT(*) as count FROM " + getName() +" WHERE opened = 1";
        Cursor cursor = DatabaseManager.getDatabase().rawQuery(query, null);
        int count = 0;
        try {
            cursor.moveToFirst();
            count = Integer.parseInt(cursor.getString(0));
        } catch (Exception exc) {
            MyLog.e(TAG, exc);
        }
        finally {
            cursor.close();
        }
        return count;
        
    }
    
    /**
     * Temporary ids have the form temp_N. With none present the first is temp_0. Otherwise the
     * part after the first underscore of the highest id is incremented, so temp_4 gives temp_5.
     * Longer ids are higher, so temp_10 is above temp_9. A non-numeric suffix throws
     * NumberFormatException.
     */
    public String generateTemporaryId() {
        // Ordering by length first makes the top result the largest number, since plain text order
        // would put temp_9 above temp_10.
        String query = "SELECT Id as max FROM " + getName() +" WHERE Id LIKE '" + TEMP_ID_ROOT + "%' ORDER BY LENGTH(Id) DESC, Id DESC LIMIT 1";
        Cursor cursor = DatabaseManager.getDatabase().rawQuery(query, null);
        try {
            // An empty result means no temporary ids exist yet. The finally block closes the
            // cursor on every return path.
            if (!cursor.moveToFirst()) {
                return TEMP_ID_ROOT + "0";
            }
            String id = cursor.getString(0);
            MyLog.d("generateTemporaryId", "id: " + id);
            if (id == null) {
                return TEMP_ID_ROOT+ "0";
            }
            // Takes the text between the first and second underscore. An id like temp_7 yields
            // "7", and the method returns temp_8.
            String lastNumber = id.split("_")[1];
            int number = Integer.parseInt(lastNumber);
            return TEMP_ID_ROOT + (number + 1);
        } finally {
            cursor.close();
        }
        
    }

    public List<BookDB> findAllegroBooks(String userId, boolean opened) {
        List<BookDB> result = new ArrayList<BookDB> ();
        if(opened) {
            result = findAllegroReadingBooks(userId);
        } else {
            String whereClause = BookDB.ALLEGRO.getName() + " = ? AND (" +
                                 BookDB.USER_ID.getName() + " = ? OR " + 
                                 BookDB.USER_ID.getName() + " IS NULL)";
            // ALLEGRO is bound as "1", and the owner filter is grouped in parentheses so it
            // applies together with the ALLEGRO condition.
            DatabaseRow[] rows = find(whereClause, new String[] { "1", String.valueOf(userId) }, null);
            for(DatabaseRow r : rows) {
                result.add((BookDB)r);
            }
        }
        return result;
    }

    /**
     * As findAllReading, for store books only: rows with a null USER_ID match every user.
     */
    public List<BookDB> findAllegroReadingBooks(String userId) {
        List<BookDB> result = new ArrayList<BookDB>();

        String query  = "SELECT * FROM " + super.getName() + " INNER JOIN ReadingProgress ON " + super.getName() + "." +
                                        BookDB.ID.getName() + " = ReadingProgress." + ReadingProgress.BOOK_ID.getName() + 
                                        " WHERE ReadingProgress." + ReadingProgress.READ_PROGRESS_PERCENT.getName() + " > '0' " +
                                        "AND " + super.getName() + "." + BookDB.ALLEGRO.getName() + " = 1" +
                                        " AND " + super.getName() + "." + BookDB.FILE_NAME.getName() + " IS NOT NULL AND (" +
                                        super.getName() + "." + BookDB.USER_ID.getName() + " = ? OR " +
                                        super.getName() + "." + BookDB.USER_ID.getName() + " IS NULL)";
        Cursor cursor = DatabaseManager.getDatabase().rawQuery(query , new String[] { String.valueOf(userId) });
        try {
            while (cursor.moveToNext()) {
              Map<String, Object> map = cursorToHashMap(cursor);
              result.add((BookDB)makeRow(map));
            }
        }
        finally {
            cursor.close();
        }
        return result;
    }
    
    public List<BookDB> findFinishedBooks(String userId) {
        String whereClause = BookDB.FINISHED.getName() + " = 1 AND (" +
                                BookDB.USER_ID.getName() + " = ? OR " + 
                                BookDB.USER_ID.getName() + " IS NULL)";
        // The OR is parenthesised so the finished condition applies to both owner cases.
        DatabaseRow[] rows = find(whereClause, new String[] { String.valueOf(userId) }, null);
        List<BookDB> result =  new ArrayList<BookDB>();
        for(DatabaseRow r : rows) {
            result.add((BookDB)r);
        }
        return result;
    }


    public BookDB findBookById(String id) {
        // SQLite column names ignore case, so "id" matches the Id column.
        return (BookDB) findOne("id = ?", new String[]{id}, null);
    }

    public boolean hasBooks() {
        // Loads every row just to test whether at least one exists.
        return findAll().length > 0;
    }

    public BookDB findBookByFingerprint(String fingerprint) {
        return (BookDB) findOne("fingerprint = ?", new String[]{fingerprint}, null);
    }

    public void deleteExcept(List<String> saved) {
        // delete allegro books (other than samples) whose ids are not in the saved list
        if (saved.size() == 0)
            return;
        String[] items = new String[saved.size()];
        saved.toArray(items);
        StringBuilder builder = new StringBuilder();
        builder.append("sample <> 1 AND allegro = 1 AND Id NOT IN (");
        // Appends one "?," for each id but the last, then closes with "?)". Three ids give "Id NOT
        // IN (?,?,?)".
        for (int i = 0, count = saved.size(); i < count-1; i++) {
            builder.append("?,");
        }
        builder.append("?)");
        // Removes rows with ALLEGRO set to 1 that are not samples and whose id is not in the list.
        delete(builder.toString(), items);
    }

    public List<BookDB> getUnregisteredBooks() {
        List<BookDB>result = new ArrayList<BookDB>();
        // Selects every row whose id starts with the temporary prefix.
        DatabaseRow[] rows = find(BookDB.ID.getName() + " LIKE '" + TEMP_ID_ROOT + "%'", new String[] {}, null);
        for(DatabaseRow r : rows) {
            result.add((BookDB)r);
        }
        return result;
    }

    public void createOrUpdateBookWithDataFromApi(String userId, JSONObject dataFromApi) throws JSONException {
        // A missing "id" key throws JSONException before anything is written.
        String bookId = dataFromApi.getString("id");
        BookDB selectedBook = findBookById(bookId);
        // A new row gets the id, the owner and ALLEGRO set to 1. An existing row keeps its owner
        // and flags.
        if(selectedBook == null) {
            selectedBook = new BookDB();
            selectedBook.setValue(BookDB.ID, bookId);
            selectedBook.setValue(BookDB.USER_ID, userId);
            selectedBook.setValue(BookDB.ALLEGRO, 1);
        }
        // This call also saves the row, together with its link and any newer notes, bookmarks and
        // progress.
        selectedBook.setDataFromJsonWithMetadata(dataFromApi);
    }
}
