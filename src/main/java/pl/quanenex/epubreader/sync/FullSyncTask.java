/*
 * Runs a full book sync with the server in the background when the user is logged in, passing the
 * stored user id and token. The listener hears onSyncFinish after success and after failure alike.
 * A logged-out user ends as a success without any server call.
 */
package pl.quanenex.epubreader.sync;

import android.content.Context;

import pl.quanenex.epubreader.R;
import pl.quanenex.epubreader.api.Api;
import pl.quanenex.epubreader.utils.SharedPreferencesHelper;

public class FullSyncTask extends SimplifiedAsyncTask<Void> {

    private SyncFinishListener mListener;

    public FullSyncTask(Context context) {
        super(context);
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
                // Either value is null when its key is not stored, and it is passed on unchecked.
                String userId = SharedPreferencesHelper.getInstance(mContext).getString(mContext.getString(R.string.sp_user_id_key), null);
                String userToken = SharedPreferencesHelper.getInstance(mContext).getString(mContext.getString(R.string.sp_auth_token_key), null);
                api.syncBooks(mContext, userId, userToken);
            }
            return null;
        } catch (Exception e) {
            // Rethrown unchanged; the base class records it and later calls onException.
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
        if (mListener != null)
            mListener.onSyncFinish();
    }

}
