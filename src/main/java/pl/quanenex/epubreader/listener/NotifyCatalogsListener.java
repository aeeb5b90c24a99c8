package pl.quanenex.epubreader.listener;

import java.util.List;

import pl.quanenex.epubreader.model.Catalog;

public interface NotifyCatalogsListener {
    /**
     * Receives the catalogs with all books together with the catalogs with only the books being
     * read.
     */
    void onNotifyCatalogs(List<Catalog> catalogsWithBooks, List<Catalog> catalogsWithReadingBooks);
}
