/*
 * Sets up the app's SQLite database. DatabaseManager.init receives the full table list, version 1
 * and an updater; then each table's definition query is executed on the database that
 * DatabaseManager holds. The table array is public and shared, and its order is the order in which
 * the definition queries run.
 */
package pl.quanenex.epubreader.infrastructure.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import pl.quanenex.epubreader.database.DataUpdater;
import pl.quanenex.epubreader.database.DatabaseManager;
import pl.quanenex.epubreader.database.DatabaseTable;
import pl.quanenex.epubreader.model.BookDBTable;
import pl.quanenex.epubreader.model.BookLinkTable;
import pl.quanenex.epubreader.model.BookmarkPageTable;
import pl.quanenex.epubreader.model.BookmarkTable;
import pl.quanenex.epubreader.model.CatalogBookTable;
import pl.quanenex.epubreader.model.ChapterLengthTable;
import pl.quanenex.epubreader.model.ChapterTable;
import pl.quanenex.epubreader.model.DeletedItemTable;
import pl.quanenex.epubreader.model.MetaUpdateTable;
import pl.quanenex.epubreader.model.NoteTable;
import pl.quanenex.epubreader.model.ReadingProgressTable;

public class DatabaseInitializer {

    private static final Integer DB_VERSION = 1;

    public static final DatabaseTable[] DB_TABLES = new DatabaseTable[]{
            BookmarkPageTable.getInstance(),
            ChapterTable.getInstance(),
            BookmarkTable.getInstance(),
            BookDBTable.getInstance(),
            BookLinkTable.getInstance(),
            ChapterLengthTable.getInstance(),
            MetaUpdateTable.getInstance(),
            NoteTable.getInstance(),
            ReadingProgressTable.getInstance(),
            DeletedItemTable.getInstance(),
            CatalogBookTable.getInstance()
    };

    public static void initDatabase(Context context) {
        // init comes first because the loop below reads the database through
        // DatabaseManager.getDatabase().
        DatabaseManager.init(context, DB_TABLES, DB_VERSION, new DbUpdater());

        createTablesIfNotExists(DB_TABLES);
    }

    private static void createTablesIfNotExists(DatabaseTable[] tables) {
        for (DatabaseTable table : tables) {
            // These statements run every time initDatabase is called, not only when the database
            // is first created, so each definition query must succeed when its table already
            // exists.
            DatabaseManager.getDatabase().execSQL(table.getDefinitionQuery());
        }
    }

    private static class DbUpdater extends DataUpdater {
        @Override
        protected void callOnUpdate(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
