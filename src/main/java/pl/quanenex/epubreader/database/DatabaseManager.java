package pl.quanenex.epubreader.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps one open writable database per name in static state. getDatabase() returns the one most
 * recently selected by init(name) or getDatabase(name).
 */
public final class DatabaseManager extends SQLiteOpenHelper {

	private static final String DATABASE_MANAGER_NAME = "data_base";
	private static final String FIRST_DB_DEFAULT_KEY = "first_key";

	private static DataUpdater updater;
	private static final Map<String, DatabaseManager> INSTANCES = new HashMap<String, DatabaseManager>();
	private static DatabaseTable[] tables = null;
	/**
	 * Starts at the default key, so without a named init the default database is used.
	 */
	private static String lastAccessedDb = FIRST_DB_DEFAULT_KEY;

	private final SQLiteDatabase db;

	/** Gets database from current instance
	 * @return SQLiteDatabase
	 */
    public static SQLiteDatabase getDatabase() {
    	DatabaseManager manager = INSTANCES.get(lastAccessedDb);
        return manager.db;
    }

    /** Gets database by custom name
     *
     * @param dbName - name of database
     * @return SQLiteDatabase with custom name, when dbName is not exists - the last accessed database
     */
    public static SQLiteDatabase getDatabase(String dbName) {
    	// An unknown name leaves the selection unchanged, and the last accessed database is
    	// returned.
    	if (INSTANCES.containsKey(dbName)) {
    		lastAccessedDb = dbName;
    	}
        return getDatabase();
    }

	private DatabaseManager(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
		// Opening here runs onCreate or onUpgrade immediately, inside the constructor.
		db = getWritableDatabase();
	}

    private DatabaseManager(Context context, String name, SQLiteDatabase.CursorFactory factory, int version, DatabaseTable[] tables) {
        super(context, name, factory, version);
        // Must be assigned before opening, because onCreate reads the static tables during
        // getWritableDatabase().
        DatabaseManager.tables = tables;
        db = getWritableDatabase();
    }

	/** Initialize Database Manager for connection to default database
	 *  without creating any tables.
	 *  This creates connection to database based on static name
	 */
	public static void init(Context context, int version) {
		if (!INSTANCES.containsKey(FIRST_DB_DEFAULT_KEY) ||
				INSTANCES.get(FIRST_DB_DEFAULT_KEY) == null) {
			// An existing instance under the key is kept, so repeated init calls neither reopen
			// the database nor change its version.
			INSTANCES.put(FIRST_DB_DEFAULT_KEY, new DatabaseManager(context, DATABASE_MANAGER_NAME, null, version));
		}
	}

	/** Initialize Database Manager for connection to default database
	 *  creating this databases if needed
	 * @param context - Context class
	 * @param tables - tables that will be created in current database
     * @param version - current version of database
     * @param updater - class called when application is updated
	 */
	public static void init(Context context, DatabaseTable[] tables, int version, DataUpdater updater) {
		// Set before construction because onUpgrade may run during it. The updater is static, so
		// the latest init call's updater serves every database.
		DatabaseManager.updater = updater;
		if (!INSTANCES.containsKey(FIRST_DB_DEFAULT_KEY) ||
				INSTANCES.get(FIRST_DB_DEFAULT_KEY) == null) {
			INSTANCES.put(FIRST_DB_DEFAULT_KEY, new DatabaseManager(context, DATABASE_MANAGER_NAME, null, version, tables));
		}
	}

    /** Initialize Database Manager for connection to other database
     *  creating this database if needed
     * @param context - Context class
     * @param tables - tables that will be created in current database
     * @param name - name of created database
     * @param version - current version of database
     * @param updater - class called when application is updated
     */
    public static void init(Context context, DatabaseTable[] tables, String name, int version, DataUpdater updater) {
        DatabaseManager.updater = updater;
        if (!INSTANCES.containsKey(name) ||
                INSTANCES.get(name) == null) {
            INSTANCES.put(name, new DatabaseManager(context, name, null, version, tables));
        }
        // Selects this database even when it was already open.
        lastAccessedDb = name;
    }

	@Override
    public void onCreate(SQLiteDatabase db) {
        // Each table uses create table if not exists, so an existing table is left as is. A
        // database opened without tables gets none.
        if (tables == null) {
            return;
        }
        for (DatabaseTable table : tables) {
            db.execSQL(table.getDefinitionQuery());
        }
    }

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		updater.callOnUpdate(db, oldVersion, newVersion);
	}
}
