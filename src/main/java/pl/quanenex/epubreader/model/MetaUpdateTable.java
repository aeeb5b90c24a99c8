package pl.quanenex.epubreader.model;

import pl.quanenex.epubreader.database.DatabaseRow;
import pl.quanenex.epubreader.database.DatabaseTable;
import pl.quanenex.epubreader.utils.DateTimeUtil;

public class MetaUpdateTable extends DatabaseTable {
	
	private static volatile MetaUpdateTable sInstance;
	
	public static MetaUpdateTable getInstance() {
		if (sInstance == null) {
            synchronized(MetaUpdateTable.class) {
                if(sInstance == null)
                    sInstance = new MetaUpdateTable();
            }
        }
		
		return sInstance;
	}
	
	public static final String TAG = MetaUpdateTable.class.getPackage() + "." + MetaUpdateTable.class.getName();
	
	@Override
	public DatabaseRow doMakeRow() {
		return new MetaUpdate();
	}

	@Override
	protected String getTableName() {
		return "meta_update";
	}	
	
	/**
	 * Returns MetaUpdate object for the book or null if none exists
	 */
	public DatabaseRow getMetaUpdateForBook(String bookId) {
		return findOne("BookId = ?", new String[] { bookId }, null);
	}
	
	/**
	 * Keeps the later of the stored and the given timestamps, so an older update never replaces a
	 * newer one.
	 */
	public void updateOrCreateMetaUpdateForBookId(String bookId, String updatedAt) {

		String latestDate = updatedAt;
		
		MetaUpdate metaUpdate = null;

		/*
		 * If row exists get it and call findLatestDate, we compare it because of "last change wins strategy"
		 * Otherwise create new Meta UpdateRow
		 * 
		 * Save Row
		 */
		DatabaseRow row = getMetaUpdateForBook(bookId);
		if (row != null) {
			metaUpdate = (MetaUpdate)row;
			
			// Both strings are parsed with this pattern, which has milliseconds and a zone offset.
			latestDate = DateTimeUtil.findLatestDate(metaUpdate.getUpdatedAt(), updatedAt, DateTimeUtil.API_DATE_TIME_SYNC_PATTERN);
						
		} else {
			// With no row yet, the given date is stored unchanged.
			metaUpdate = new MetaUpdate(bookId);
		}
		
		metaUpdate.setUpdatedAt(latestDate);
		
		metaUpdate.save();
	}
}
