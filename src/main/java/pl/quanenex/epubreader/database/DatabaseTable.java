/*
 * Maps one table: building the object runs setup, which takes the RowData list from a row made by
 * doMakeRow and turns each entry into a DatabaseColumn, split into key and data lists.
 * getDefinitionQuery turns those columns into the create statement that DatabaseManager.onCreate
 * runs. Queries, counts and deletes go through DatabaseManager.getDatabase(), so a manager must be
 * initialised first. find reads every column of each result row into a map, converting values by
 * column type, and wraps each map in a new row through makeRow.
 */
package pl.quanenex.epubreader.database;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("NewApi")
public abstract class DatabaseTable {

    /**
     * keyColumns holds the primary key columns, cut down to the single autoincrement column when
     * one exists. columns holds every column in RowData order, keys and data mixed, and
     * dataColumns holds only the non-key ones.
     */
    private final List<DatabaseColumn> keyColumns = new ArrayList<DatabaseColumn>();
    private final List<DatabaseColumn> dataColumns = new ArrayList<DatabaseColumn>();
    private final List<DatabaseColumn> columns = new ArrayList<DatabaseColumn>();
    private String nazwaTabeli;
    /**
     * Set by setup when it finds the first autoincrement key; getDefinitionQuery then omits the
     * separate PRIMARY KEY clause, and DatabaseRow uses it to copy a generated key back into the
     * row.
     */
    public boolean autoincrement = false;

    /**
     * setup() is called from this constructor, so subclass overrides of doMakeRow and
     * getTableName run before the subclass's own fields are initialised.
     */
    public DatabaseTable() {
        setup();
    }

    /**
     * Index and column names go in unquoted. For example, name idx with columns a and b on table t
     * gives "CREATE INDEX if not exists idx ON t (a,b)"; a repeated call with an existing name
     * does nothing.
     */
    public void createIndex(String nazwa, String[] columns) {
        StringBuilder builder = new StringBuilder();
        builder.append("CREATE INDEX if not exists ").append(nazwa).append(" ON ").append(getName()).append(" ("); //$NON-NLS-1$ //$NON-NLS-2$
        String sep = "";
        for (String column : columns) {
            builder.append(sep).append(column);
            sep = ","; //$NON-NLS-1$
        }
        builder.append(")"); //$NON-NLS-1$
        DatabaseManager.getDatabase().execSQL(builder.toString());
    }

    /**
     * The row from doMakeRow is used only to read its column list, so doMakeRow must work while
     * this constructor is still running.
     */
    void setup() {
        setName(getTableName());

        DatabaseColumn autoincrementColumn = null;

        DatabaseRow row = doMakeRow();
        RowData[] datas = row.getColumnList();
        for (RowData data : datas) {
            if (data.isRowKey()) {
                DatabaseColumn c = new DatabaseColumn(data.getName(), data.getType());
                addKeyColumn(c);

                if (data.isAutoIncrement()) {
                    // Only the first autoincrement RowData is marked; any later one is added as a
                    // plain key column.
                    if (!autoincrement) {
                        autoincrement = true;
                        c.setAutoIncrement(true);
                        autoincrementColumn = c;
                    }
                }
            } else {
                DatabaseColumn c = new DatabaseColumn(data.getName(), data.getType());
                addDataColumn(c);
            }
            // This runs after every RowData, so key columns added before or after the
            // autoincrement one are dropped from keyColumns but stay in columns with isKey set.
            // For example, key a, then id AUTOINCREMENT, then key b ends with keyColumns [id] and
            // columns [a, id, b].
            if (autoincrement) {
                keyColumns.clear();
                keyColumns.add(autoincrementColumn);
            }
        }
    }

    public String getName() {
        return nazwaTabeli;
    }

    public List<DatabaseColumn> getKeyColumns() {
        return keyColumns;
    }


    public List<DatabaseColumn> getDataColumns() {
        return dataColumns;
    }

    public List<DatabaseColumn> getColumns() {
        return columns;
    }


    public DatabaseColumn getColumn(String columnName) {
        DatabaseColumn result = null;
        for (DatabaseColumn column : this.columns) {
            if (column.getName().equals(columnName)) {
                result = column;
                break;
            }
        }
        return result;
    }

    /**
     * Each name is wrapped in double quotes, e.g. title becomes "title" with the quotes, and the
     * builder is cleared before the next name.
     */
    String[] getColumnNames(List<DatabaseColumn> columns) {
        String[] result = new String[columns.size()];
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < columns.size(); i++) {
            result[i] = b.append("\"").append(columns.get(i).getName()).append("\"").toString();
            b.setLength(0);
        }
        return result;
    }

    void addDataColumn(DatabaseColumn column) {
        this.dataColumns.add(column);
        this.columns.add(column);
    }

    abstract public DatabaseRow doMakeRow();

    void addKeyColumn(DatabaseColumn column) {
        column.setKey(true);
        this.keyColumns.add(column);
        this.columns.add(column);
    }

    void setName(String string) {
        nazwaTabeli = string;
    }

    /**
     * Only the first result row is read. readValue finds the column by name, so the query must
     * name its result after the column, as the MIN and MAX queries do with "as". No rows gives
     * null, and the finally block closes the cursor on that early return as well.
     */
    Object getValueWhere(String where, DatabaseColumn column) {
        Object result = null;
        Cursor c = DatabaseManager.getDatabase().rawQuery(where, null);
        try {
            if (!c.moveToFirst()) {
                return null;
            }
            result = column.readValue(c);
        } finally {
            c.close();
        }
        return result;
    }

    /**
     * COUNT(*) gives one row even for an empty table; 0 remains only if the cursor has no row.
     */
    public int getCount() {
        int result = 0;
        String where = "SELECT COUNT(*) as count FROM " + getName(); //$NON-NLS-1$

        Cursor c = DatabaseManager.getDatabase().rawQuery(where, null);
        try {
            if (c.moveToFirst()) {
                result = c.getInt(0);
            }
        } finally {
            c.close();
        }
        return result;
    }


    /**
     * An unknown column name gives null without running a query.
     */
    Object getMaxValueOf(String columnName) {
        DatabaseColumn rd = getColumn(columnName);
        if (rd == null) {
            return null;
        }

        StringBuilder b = new StringBuilder();
        b.append("SELECT MAX(\"") //$NON-NLS-1$
                .append(rd.getName())
                .append("\") as \"") //$NON-NLS-1$
                .append(rd.getName()).append("\" FROM ").append(getName()); //$NON-NLS-1$
        return getValueWhere(b.toString(), rd);
    }

    public Object getMaxValueOf(RowData data) {
        return getMaxValueOf(data.getName());
    }

    Object getMinValueOf(String columnName) {
        DatabaseColumn rd = getColumn(columnName);
        if (rd == null) {
            return null;
        }

        StringBuilder b = new StringBuilder();
        b.append("SELECT MIN(\"") //$NON-NLS-1$
                .append(rd.getName())
                .append("\") as \"") //$NON-NLS-1$
                .append(rd.getName()).append("\" FROM ").append(getName()); //$NON-NLS-1$
        return getValueWhere(b.toString(), rd);
    }

    public Object getMinValueOf(RowData data) {
        return getMinValueOf(data.getName());
    }

    public DatabaseRow[] findAll() {
        return find(false, null, null, null, null);
    }

    public DatabaseRow[] findAll(String orderBy) {
        return find(false, null, null, orderBy, null);
    }

    public DatabaseRow[] find(String selection, String[] selectionArgs,
                              String orderBy) {
        return find(false, selection, selectionArgs, orderBy, null);
    }

    DatabaseRow[] find(boolean distinct, String selection, String[] selectionArgs,
                       String orderBy, String limit) {
        log("find where: " + selection + " orderBy: " + orderBy + " limit: " + limit);
        // Every column is requested by its quoted name; grouping and having are not used.
        Cursor cursor = DatabaseManager.getDatabase().query(distinct, getName(), getColumnNames(columns),
                selection, selectionArgs, null, null, orderBy, limit);

        // The array is sized from the cursor count and the cursor moves one step per slot, so each
        // row is read once in query order.
        DatabaseRow[] retlist = new DatabaseRow[cursor.getCount()];
        try {
            if (cursor.moveToFirst()) {
                for (int i = 0; i < retlist.length; i++) {
                    Map<String, Object> map = cursorToHashMap(cursor);
                    retlist[i] = makeRow(map);

                    cursor.moveToNext();
                }
            }
        } finally {
            cursor.close();
        }
        return retlist;
    }

    /**
     * Values are typed per column: integer as Integer, real as Double, blob as byte[], anything
     * else as String.
     */
    protected Map<String, Object> cursorToHashMap(Cursor cursor) {
        Map<String, Object> map = new HashMap<String, Object>();
        for (DatabaseColumn rd : getColumns()) {
            Object value = rd.readValue(cursor);
            map.put(rd.getName(), value);
        }

        return map;
    }

    public DatabaseRow findOne(String selection, String[] selectionArgs,
                               String orderBy) {
        DatabaseRow[] rows = find(selection, selectionArgs, orderBy);
        return rows.length > 0 ? rows[0] : null;
    }

    public boolean hasId(String id) {
        // The selection names a column id, so it only works on tables that have one.
        DatabaseRow[] rows = find("id = ?", new String[]{ id }, null); //$NON-NLS-1$
        return rows.length > 0;
    }

    public int delete(String selection, String[] selectionArgs) {
        // Only the first selection argument appears in the log.
        log("delete where: " + selection
                + (selectionArgs == null || selectionArgs.length == 0 ? "" : selectionArgs[0]));
        return DatabaseManager.getDatabase().delete(getName(), selection, selectionArgs);
    }

    public int deleteAll() {
        log("deleteAll");
        return DatabaseManager.getDatabase().delete(getName(), null, null);
    }

    public void deleteAutoincrement() {
        log("deleteAutoincrement");
        // SQLite keeps each table's autoincrement counter in SQLITE_SEQUENCE; removing its entry
        // restarts numbering for this table.
        DatabaseManager.getDatabase().execSQL("DELETE FROM SQLITE_SEQUENCE WHERE name = '" + getName() + "'");
    }

    /**
     * For an autoincrement id and a text title on table t this gives "create table if not exists
     * t('id' integer PRIMARY KEY AUTOINCREMENT, 'title' text)".
     */
    public String getDefinitionQuery() {
        StringBuilder query = new StringBuilder();
        query.append("create table if not exists ").append(getName()).append('('); //$NON-NLS-1$

        String sep = ""; //$NON-NLS-1$
        for (DatabaseColumn c : getColumns()) {
            query.append(sep).append("'").append(c.getName()).append("' ").append(c.getType());
            if (c.isAutoIncrement()) {
                query.append(" PRIMARY KEY ").append(RowData.ABSTRACT_TYPE_AUTO_INCREMENT);
            }
            sep = ", "; //$NON-NLS-1$
        }
        // With plain keys a and b this appends ", PRIMARY KEY('a', 'b')"; with an autoincrement
        // column it is skipped because that column is already declared inline as the key.
        if (!autoincrement) {
            if (!getKeyColumns().isEmpty()) {
                query.append(", PRIMARY KEY("); //$NON-NLS-1$
                sep = ""; //$NON-NLS-1$
                for (DatabaseColumn column : getKeyColumns()) {
                    query.append(sep)
                            .append("'") //$NON-NLS-1$
                            .append(column.getName())
                            .append("'") //$NON-NLS-1$
                            .append(""); //$NON-NLS-1$
                    sep = ", "; //$NON-NLS-1$
                }
                query.append(")"); //$NON-NLS-1$
            }
        }
        query.append(')');
        String queryString = query.toString();
        log(queryString);
        return queryString;
    }

    /**
     * The row gets the given map itself, so later changes through the row change that map.
     */
    protected DatabaseRow makeRow(Map<String, Object> map) {
        DatabaseRow row = doMakeRow();
        row.map = map;
        return row;
    }

    protected abstract String getTableName();

    void log(String string) {
        if (useLogs()) {
            Log.d("Table " + getName(), string);
        }
    }

    /**
     * Returning false here turns off every log call unless a subclass overrides it.
     */
    boolean useLogs() {
        return false;
    }

    /**
     * Each row is removed by its own delete, which matches on key columns, or on every column when
     * the table has none, and issues one statement per row.
     */
    public static void deleteRows(DatabaseRow[] rows) {
        for (DatabaseRow row : rows) {
            row.delete();
        }

    }


}
