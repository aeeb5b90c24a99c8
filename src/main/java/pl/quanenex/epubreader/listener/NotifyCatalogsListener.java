package pl.quanenex.epubreader.listener;

import java.util.List;

import pl.quanenex.epubreader.model.Catalog;

public interface NotifyCatalogsListener {
    /**
     * Receives the new catalog list together with the previous one for comparison.
     */
    void onNotifyCatalogs(List<Catalog> catalogs, List<Catalog> oldCatalogs);
}
