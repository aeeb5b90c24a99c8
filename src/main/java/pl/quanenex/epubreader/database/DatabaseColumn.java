package pl.quanenex.epubreader.database;

import android.database.Cursor;

/**
 * Describes one table column: its name, its SQL type string and its key and autoincrement flags.
 * Used to build table definitions and to read cursor values.
 */
public class DatabaseColumn {

	private String name;
	private String type;
	private boolean isKey = false;
	private boolean isAutoIncrement = false;

    /** Data type int */
    public static final String COLUMN_TYPE_INTEGER = "integer";
    /** Data type string */
    public static final String COLUMN_TYPE_TEXT = "text";
    /** Data type float */
    public static final String COLUMN_TYPE_REAL = "real";
    /** Data type byte[] */
    public static final String COLUMN_TYPE_BLOB = "blob";

    /**
     * Default constructor
     * @param columnName Name of the table column
     * @param columnType Database column type (see DatabaseColumn.COLUMN_TYPE...)
     */
	public DatabaseColumn(String columnName, String columnType) {
		this.name = columnName;
		this.type = columnType;
	}

    /**
     * Default constructor
     * @param columnName Name of the table column
     */
	public DatabaseColumn(String columnName) {
		// A column with no type given is stored as text.
		this(columnName, COLUMN_TYPE_TEXT);
	}

	public String getType() {
		return type;
	}

	public String getName() {
		return name;
	}

    /**
     * Check is this column is a key column
     * @return true when this column is part of table primary key
     */
	public boolean isKey() {
		return isKey;
	}

    /**
     * Check is this column should has autoincrement value
     * @return true when this column has autoincrement value
     */
    public boolean isAutoIncrement() {
        return isAutoIncrement;
    }

    /**
     * Set this column to be an autoincrement column
     * @param isAutoIncrement sets this column to be an autoincrement column
     */
    public void setAutoIncrement(boolean isAutoIncrement) {
        this.isAutoIncrement = isAutoIncrement;
    }

	public void setName(String name) {
		this.name = name;
	}

	public void setType(String type) {
		this.type = type;
	}

    /**
     * Set this column to is part of table primary key
     * @param isKey sets this column to is part of table primary key
     */
	public void setKey(boolean isKey) {
		this.isKey = isKey;
	}
	
    /**
     * Gets value from cursor
     * @param cursor in what cursor this value is read.
     * @return value read from this column
     */
	public Object readValue(Cursor cursor) {
		return readValueForName(cursor, name);
	}

	/**
	 * The declared type picks the cursor getter: integer gives Integer, real gives Double, blob
	 * gives byte[], and any other type is read as a String. The column is looked up by name, so
	 * the cursor must contain a column with exactly that name.
	 */
	Object readValueForName(Cursor cursor, String columnName) {
		return this.type.equals(COLUMN_TYPE_INTEGER) ? Integer.valueOf(cursor.getInt(cursor.getColumnIndex(columnName))) : 
			this.type.equals(COLUMN_TYPE_REAL) ? Double.valueOf(cursor.getDouble(cursor.getColumnIndex(columnName))) : 
				this.type.equals(COLUMN_TYPE_BLOB) ? cursor.getBlob(cursor.getColumnIndex(columnName)) : cursor.getString(cursor.getColumnIndex(columnName));
	}

	/**
	 * Text values are wrapped in single quotes for inlining into SQL, e.g. abc becomes 'abc'.
	 * Other types use toString(), e.g. 5 stays 5.
	 */
	public String format(Object object) {
		return this.type.equals(COLUMN_TYPE_TEXT) ? "'" + object + "'" : object.toString();
	}

}
