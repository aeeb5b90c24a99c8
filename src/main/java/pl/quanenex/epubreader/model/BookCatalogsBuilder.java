/*
 * Collects one new Catalog per added type, in call order, through chainable calls.
 */
package pl.quanenex.epubreader.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Builder for catalogs
 */
public class BookCatalogsBuilder {
    private List<BasicCatalog> mCatalogs = new ArrayList<>();

    public BookCatalogsBuilder() {
    }

    public BookCatalogsBuilder addCatalog(CatalogType catalogType) {
        Catalog catalog = new Catalog(catalogType);
        mCatalogs.add(catalog);
        return this;
    }

    public List<BasicCatalog> build() {
        // Returns the internal list itself, so later addCatalog calls on this builder also show up
        // in it.
        return mCatalogs;
    }
}
