package pl.quanenex.epubreader.listener;

import pl.quanenex.epubreader.model.Catalog;

/**
 * A listener for clicks on catalogs in the navigation.
 */
public interface CatalogClickListener {
    /**
     * Called with the catalog the user picked in the navigation.
     */
    void onNavigationCatalogClickListener(Catalog catalog);
}
