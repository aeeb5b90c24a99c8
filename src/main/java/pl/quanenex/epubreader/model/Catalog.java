/*
 * A catalog whose books are fetched from BookDBTable according to its CatalogType. It has no
 * columns and no table of its own.
 */
package pl.quanenex.epubreader.model;

import java.util.List;

import pl.quanenex.epubreader.database.DatabaseTable;
import pl.quanenex.epubreader.database.RowData;

public class Catalog extends BasicCatalog {

    public Catalog(CatalogType catalogType) {
        super(catalogType);
    }

    @Override
    public List<BookDB> getBooksFromCatalog(String userId, boolean allBooks) {
        // ALL_BOOKS and ALLEGRO_BOOKS pass allBooks negated, while READ_BOOKS ignores allBooks.
        // Any other type throws a RuntimeException that names it.
        switch (mCatalogType) {
            case ALL_BOOKS: {
                return  BookDBTable.getInstance().findAll(userId, !allBooks);
            }
            case ALLEGRO_BOOKS: {
                return BookDBTable.getInstance().findAllegroBooks(userId, !allBooks);
            }
            case READ_BOOKS: {
                return BookDBTable.getInstance().findFinishedBooks(userId);
            }
            default:
                throw new RuntimeException("specify CategoryType for value - " + mCatalogType);
        }
    }

    @Override
    public RowData[] getColumnList() {
        return new RowData[0];
    }

    @Override
    public DatabaseTable getTable() {
        return null;
    }
}
