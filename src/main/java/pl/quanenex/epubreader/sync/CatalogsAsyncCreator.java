/*
 * Builds a BookCatalogsAdapter off the main thread from three catalog types, refreshes it with
 * them and notifies it for the stored user id, then hands it to the optional listener. Failures
 * are dropped: onException is empty, so the listener is not called.
 */
package pl.quanenex.epubreader.sync;

import android.content.Context;

import java.util.List;

import pl.quanenex.epubreader.adapter.BookCatalogsAdapter;
import pl.quanenex.epubreader.listener.CreateCatalogsListener;
import pl.quanenex.epubreader.model.BasicCatalog;
import pl.quanenex.epubreader.model.BookCatalogsBuilder;
import pl.quanenex.epubreader.model.CatalogType;
import pl.quanenex.epubreader.utils.SharedPreferencesHelper;

public class CatalogsAsyncCreator extends SimplifiedAsyncTask<BookCatalogsAdapter> {

    private CreateCatalogsListener mCatalogsListener;
    private boolean mOnlyReadingsBooks;
    private int mFragmentTitleResId;

    public CatalogsAsyncCreator(Context ctx, boolean onlyReadingsBooks, int fragmentTitleResId) {
        super(ctx);
        mOnlyReadingsBooks = onlyReadingsBooks;
        mFragmentTitleResId = fragmentTitleResId;
    }

    public void setCatalogsListener(CreateCatalogsListener catalogsListener) {
        this.mCatalogsListener = catalogsListener;
    }

    @Override
    protected BookCatalogsAdapter call() throws Exception {
        String userId = SharedPreferencesHelper.getInstance(mContext).getUserId();
        BookCatalogsAdapter catalogsAdapter = new BookCatalogsAdapter(mContext, mFragmentTitleResId);
        catalogsAdapter.refreshData(getBookCatalogs());
        // The flag is passed inverted: a task created with onlyReadingsBooks true passes false
        // here.
        catalogsAdapter.notifyCatalogs(userId, !mOnlyReadingsBooks);
        return catalogsAdapter;
    }

    /**
     * Protected so a subclass can supply a different list; refreshData receives whatever is
     * returned, in the order it was added.
     */
    protected List<BasicCatalog> getBookCatalogs() {
        return new BookCatalogsBuilder()
                .addCatalog(CatalogType.ALL_BOOKS)
                .addCatalog(CatalogType.ALLEGRO_BOOKS)
                .addCatalog(CatalogType.READ_BOOKS)
                .build();
    }

    @Override
    protected void onSuccess(BookCatalogsAdapter result) {
        // With no listener set by the time the task completes, the adapter is discarded.
        if (mCatalogsListener != null) {
            mCatalogsListener.onCatalogsAdapterCreated(result);
        }
    }

    @Override
    protected void onException(Exception exception) {

    }
}
