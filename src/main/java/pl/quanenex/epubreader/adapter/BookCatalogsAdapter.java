/*
 * Spinner adapter for catalogs: the closed spinner shows a header holder built with the fragment
 * title id, and each drop-down row shows a catalog holder. It starts with an empty list, so
 * catalogs arrive later through refreshData or addItems.
 */
package pl.quanenex.epubreader.adapter;

import android.content.Context;

import java.util.ArrayList;

import pl.quanenex.epubreader.holder.BaseViewHolder;
import pl.quanenex.epubreader.holder.CatalogHeaderViewHolder;
import pl.quanenex.epubreader.holder.CatalogViewHolder;
import pl.quanenex.epubreader.model.BasicCatalog;

public class BookCatalogsAdapter extends RefreshableBaseSpinnerAdapter<BasicCatalog> {

    private int mFragmentTitleId;

    public BookCatalogsAdapter(Context context, int fragmentTitleId) {
        super(context, new ArrayList<BasicCatalog>());
        mFragmentTitleId = fragmentTitleId;
    }

    @Override
    protected BaseViewHolder getViewHolder(int position) {
        return new CatalogViewHolder(mContext);
    }

    @Override
    protected BaseViewHolder getSpinnerHeaderViewHolder(int position) {
        return new CatalogHeaderViewHolder(mContext, mFragmentTitleId);
    }

    /**
     * Passes the user id and flag on to every catalog currently held; with an empty list it does
     * nothing.
     */
    public void notifyCatalogs(String userId, boolean allBooks){
        for(BasicCatalog catalog : mData){
            catalog.notifyData(userId, allBooks);
        }
    }
}
