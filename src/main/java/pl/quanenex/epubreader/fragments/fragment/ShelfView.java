/*
 * Callbacks through which a shelf screen receives loaded books and catalogs to display.
 */
package pl.quanenex.epubreader.fragments.fragment;

import java.util.List;

import pl.quanenex.epubreader.model.BookDB;
import pl.quanenex.epubreader.model.Catalog;

public interface ShelfView {

    void populateBooksList(List<BookDB> bookDBs);

    void populateCatalogsList(List<Catalog> catalogs);
}
