package pl.quanenex.epubreader.database;

/**
 * Declares one column of a row class: its name, its type and its key flags.
 */
public class RowData {

    public static final String ABSTRACT_TYPE_AUTO_INCREMENT = "AUTOINCREMENT";
	private String name = "";
	private boolean isKey = false;
	private boolean isAutoIncrement = false;
	private String type = DatabaseColumn.COLUMN_TYPE_TEXT;

    public RowData(String columnName) {
		this.name = columnName;
	}

    /**
     * Passing ABSTRACT_TYPE_AUTO_INCREMENT as the type makes an integer autoincrement key.
     */
    public RowData(String columnName, String columnType) {
        this.name = columnName;
        this.type = columnType;
        checkIfAutoIncrement(columnType);
    }

    /**
     * This constructor should be used for primary keys only. If isKey is false,
     * this constructor is equal to RowData(String columnName, String columnType)
     *
     * @param columnName name of the column
     * @param columnType table data type
     * @param isKey      only true makes this column as a primary key
     */
    public RowData(String columnName, String columnType, boolean isKey) {
        this.name = columnName;
        this.type = columnType;
		this.isKey = isKey;
        checkIfAutoIncrement(columnType);
    }

	/**
	 * This form keeps the text type and never checks for autoincrement.
	 */
	public RowData(String columnName, boolean isKey) {
		this.name = columnName;
		this.isKey = isKey;
	}

	private void checkIfAutoIncrement(String columnType) {
		// The marker is not an SQL type, so it is replaced by integer, and the key flag is forced
		// on.
		if (columnType.equals(ABSTRACT_TYPE_AUTO_INCREMENT)) {
			isAutoIncrement = true;
			isKey = true;
            this.type = DatabaseColumn.COLUMN_TYPE_INTEGER;
		}
	}

    public String getType() {
        return type;
    }

    public String getName() {
		return name;
	}

	public boolean isRowKey() {
		return isKey;
	}

	public boolean isAutoIncrement() {
		return isAutoIncrement;
	}

	/**
	 * Return name of the column
	 */
	@Override
	public String toString() {
		return name;
	}

}
