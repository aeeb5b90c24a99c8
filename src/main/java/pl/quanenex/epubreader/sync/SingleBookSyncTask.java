/*
 * Syncs the one book given to the constructor with the server when the user is logged in, using
 * the stored user id and token. Success and failure both end in onSyncFinish. A cancelled task
 * reaches neither callback, since onPostExecute is then not run.
 */
package pl.quanenex.epubreader.sync;

import android.content.Context;

import pl.quanenex.epubreader.R;
import pl.quanenex.epubreader.api.Api;
import pl.quanenex.epubreader.model.BookDB;
import pl.quanenex.epubreader.utils.SharedPreferencesHelper;

public class SingleBookSyncTask extends SimplifiedAsyncTask<Void> {

    private SyncFinishListener mListener;
    /**
     * Passed to syncSingleBook as given; it is not checked for null here.
     */
    private BookDB mSelectedBook;

    public SingleBookSyncTask(Context context, BookDB selectedBook) {
        super(context);
        this.mSelectedBook = selectedBook;
    }

    public void setSyncFinishListener(SyncFinishListener listener) {
        mListener = listener;
    }

    @Override
    protected Void call() throws Exception {
        try {
            SharedPreferencesHelper sharedPreferencesHelper = SharedPreferencesHelper.getInstance(mContext);
            if (sharedPreferencesHelper.isLogged()) {
                Api api = Api.getInstance();
                // Null when the key is not stored.
                String userId = SharedPreferencesHelper.getInstance(mContext).getString(mContext.getString(R.string.sp_user_id_key), null);
                String userToken = SharedPreferencesHelper.getInstance(mContext).getString(mContext.getString(R.string.sp_auth_token_key), null);
                api.syncSingleBook(mContext, userId, userToken, mSelectedBook);
            }
            return null;
        } catch (Exception e) {
            throw e;
        }
    }

    @Override
    protected void onSuccess(Void result) {
        if (mListener != null)
            mListener.onSyncFinish();
    }

    @Override
    protected void onException(Exception exception) {
        // The exception is dropped, so the listener cannot tell failure from success.
        if (mListener != null)
            mListener.onSyncFinish();
    }

}
