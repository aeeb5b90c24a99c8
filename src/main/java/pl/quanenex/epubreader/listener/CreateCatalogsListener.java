package pl.quanenex.epubreader.listener;

import pl.quanenex.epubreader.adapter.BookCatalogsAdapter;

/**
 * A listener to trigger an event the create catalogs.
 */
public interface CreateCatalogsListener {
    /**
     * Hands over the adapter once the catalogs have been built.
     */
    void onCatalogsAdapterCreated(BookCatalogsAdapter catalogsAdapter);
}
