package pl.quanenex.epubreader.database;

import android.content.ContentValues;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.codec.binary.Hex;

/**
 * A table row held as a map from column name to value. Subclasses supply the columns and the
 * table.
 */
public abstract class DatabaseRow {

    /**
     * HashMap contains values from DB (it is quasi-betwen table and object)
     */
    public Map<String, Object> map;


    Map<String, Object> createHashMap() {
        return new HashMap<String, Object>();
    }

    void insert() {
        DatabaseTable table = getTable();
        ContentValues c = new ContentValues();
        StringBuilder builder = new StringBuilder();
        String sep = "";

        // Every table column with a value is written, as replace does, so the database default or
        // autoincrement applies to the others. A non-blob value is stored as its toString() text,
        // e.g. Integer 5 as "5".
        for (DatabaseColumn column : table.getColumns()) {
            builder.append(sep).append(column.getName());
            if (map.get(column.getName()) == null) {
                continue;
            }
            if (column.getType().equals(DatabaseColumn.COLUMN_TYPE_BLOB)) {
                byte[] inType = (byte[]) map.get(column.getName());
                c.put(column.getName(), inType);
            } else {
                String inType = map.get(column.getName()).toString();
                c.put(column.getName(), inType);
            }
            sep = " = ?, ";
        }
        String insertString = builder.toString();
        table.log("insert columns:'" + insertString);
        DatabaseManager.getDatabase().insert(table.getName(), insertString, c);
    }

    long replace() {
        DatabaseTable table = getTable();
        ContentValues c = new ContentValues();
        StringBuilder builder = new StringBuilder();
        String sep = "";

        for (DatabaseColumn column : table.getColumns()) {
            builder.append(sep).append(column.getName());
            // Columns with a null value are left out of the ContentValues, so the database default
            // or autoincrement applies to them.
            if (map.get(column.getName()) != null) {
                if (column.getType().equals(DatabaseColumn.COLUMN_TYPE_BLOB)) {
                    byte[] inType = (byte[]) map.get(column.getName());
                    c.put(column.getName(), inType);
                } else {
                    String inType = map.get(column.getName()).toString();
                    c.put(column.getName(), inType);
                }
                sep = " = ?, ";
            }
        }
        String insertString = builder.toString();
        table.log("Replace columns:'" + insertString);
        // REPLACE removes any row with the same key before inserting. replaceOrThrow throws
        // SQLException on failure and returns the new row id.
        return DatabaseManager.getDatabase().replaceOrThrow(table.getName(), insertString, c);
    }

    public void insertRow() {
        if (map == null) {
            Log.d("Table " + getTable().getName(), "couldn't save object - empty object");
        } else {
            insert();
        }
    }

    /**
     * Set value to given column
     *
     * @param dbColumn given column name
     * @param value    new value for this column
     */
    public void setValue(String dbColumn, Object value) {
        // The map is created lazily on first write.
        if (map == null) {
            map = createHashMap();
        }
        map.put(dbColumn, value);
    }

    /**
     * Set value to given column
     *
     * @param rowData given RowData
     * @param value   new value for this column
     */
    public void setValue(RowData rowData, Object value) {
        setValue(rowData.getName(), value);
    }

    /**
     * Method returns value in object class type
     *
     * @param dbColumn given column name
     * @return value for a column
     */
    Object getValue(String dbColumn) {
        Object object = null;
        // Reading also creates an empty map, so after any getValue the null-map checks in
        // insertRow and save no longer apply.
        if (map == null) {
            map = createHashMap();
        }
        if (map.containsKey(dbColumn)) {
            object = map.get(dbColumn);
        }
        return object;
    }

    /**
     * Method returns value in correct format for given rowData column
     *
     * @param rowData given RowData
     * @return value for a column
     * @see RowData types: integer, real, text
     */
    public Object getValue(RowData rowData) {
        Object object = getValue(rowData.getName());

        if (object == null) return null;

        // The casts check the stored value against the declared type. Blob and other types pass
        // through unchanged.
        if (rowData.getType().equals(DatabaseColumn.COLUMN_TYPE_TEXT)) {
            object = (String) object;
        } else if (rowData.getType().equals(DatabaseColumn.COLUMN_TYPE_INTEGER)) {
            object = (Integer) object;
        } else if (rowData.getType().equals(DatabaseColumn.COLUMN_TYPE_REAL)) {
            object = (Double) object;
        }
        return object;
    }

    public abstract RowData[] getColumnList();

    /**
     * Method returns value as String
     *
     * @param rowData given RowData
     * @return String with value for a column
     */
    public String getValueString(RowData rowData) {
        // Returns an empty string for a missing or null value.
        Object value = getValue(rowData);
        if (value == null) {
            value = "";
        } else {
            value = value.toString();
        }
        return (String) value;
    }

    /**
     * Method returns value as String
     *
     * @param dbColumn given column name
     * @return String with value for a column
     */
    public String getValueString(String dbColumn) {
        Object value = getValue(dbColumn);
        if (value == null) {
            value = "";
        } else {
            value = value.toString();
        }
        return (String) value;
    }

    /**
     * Deletes row from table
     */
    public void delete() {
        // Rows are matched by their key columns, or by every column when the table has none. For
        // example, keys a and b give "a = ? and b = ?". A null value is matched with "is null",
        // and a blob by its hex text.
        List<DatabaseColumn> columns = getTable().getKeyColumns();
        if (columns == null || columns.isEmpty()) {
            columns = getTable().getColumns();
        }

        List<String> args = new ArrayList<String>();
        StringBuilder where = new StringBuilder();
        String sep = "";
        for (int i = 0, k = columns.size(); i < k; i++) {
            String columnName = columns.get(i).getName();
            Object value = map.get(columnName);
            if (value == null) {
                where.append(sep).append(columnName).append(" is null");
            } else if (value instanceof byte[]) {
                where.append(sep).append("hex(").append(columnName).append(") = ?");
                args.add(new String(Hex.encodeHex((byte[]) value, false)));
            } else {
                where.append(sep).append(columnName).append(" = ?");
                args.add(value.toString());
            }
            sep = " and ";
        }
        DatabaseManager.getDatabase().delete(getTable().getName(), where.toString(), args.toArray(new String[args.size()]));
    }

    /**
     * Stores the id returned by replace in the first key column, narrowed to int. This happens
     * only for autoincrement tables whose row had no key value yet.
     */
    void changeAutoincrementIfNeeded(long result) {
        DatabaseTable table = getTable();
        if (table.autoincrement) {
            if ((map == null) || (map.get(table.getKeyColumns().get(0).getName()) == null)) {
                if (table.autoincrement) {
                    setValue(table.getKeyColumns().get(0).getName(), (int) result);
                }
            }
        }
    }

    /**
     * Saves (inserts or updates) this row in DB
     */
    public void save() {
        if (map == null) {
            Log.d("Table " + getTable().getName(), "couldn't save object - empty object");
        } else {
            // The id is written back after saving, so a later save replaces this row instead of
            // adding another.
            long result = replace();
            changeAutoincrementIfNeeded(result);
        }
    }

    /**
     * Returns null when the map is missing or empty. Otherwise it gives pairs in the given column
     * order, e.g. "id: 3, title: x".
     */
    String toString(RowData[] rds) {
        String result = null;
        if (map != null && !map.isEmpty()) {
            StringBuilder builder = new StringBuilder();
            String sep = "";
            for (RowData rd : rds) {
                builder.append(sep).append(rd.toString()).append(": ").append(map.get(rd.getName()));
                sep = ", ";
            }
            if (builder.length() > 1) {
                result = builder.toString();
            }
        }
        return result;
    }

    @Override
    public String toString() {
        return toString(getColumnList());
    }

    public abstract DatabaseTable getTable();
}
