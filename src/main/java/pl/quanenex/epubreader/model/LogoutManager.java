/*
 * After logout, walks every book row, and for each one where isAllegroBook is true calls
 * removeBook and then deletes the row. It then empties the TagBook link table.
 */
package pl.quanenex.epubreader.model;

import android.content.Context;

import pl.quanenex.epubreader.database.DatabaseRow;
import pl.quanenex.epubreader.debug.MyLog;

public class LogoutManager {

	public static final String TAG = LogoutManager.class.getSimpleName();

	/**
	 * Removes Allegro books and all catalog assignments from the database.
	 */
	public static void clearDatabaseAfterLogout(Context context) {
		
		DatabaseRow[] books = BookDBTable.getInstance().findAll();
		
		int count = books.length;
		
		MyLog.d(TAG, "books to delete: " + count);
		
		BookDB book;
		for(DatabaseRow dbRow: books) {
			
			book = (BookDB)dbRow;
			
			if(book.isAllegroBook()) {
				
				// Called with the context while the row still exists; delete then removes the row.
				book.removeBook(context);
				book.delete();
			}
		}
		
		// Runs after the loop and clears every link row, including those of books the loop kept.
		CatalogBookTable.getInstance().deleteAll();
		
	}

}
