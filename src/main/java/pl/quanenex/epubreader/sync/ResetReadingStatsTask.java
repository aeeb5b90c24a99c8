/*
 * Resets the reading progress of each given book in memory, then runs a full sync with the stored
 * user id and token, and tells the optional listener afterwards. As a plain AsyncTask it neither
 * checks login nor catches exceptions, so the listener runs only when the sync returns normally.
 */
package pl.quanenex.epubreader.sync;

import android.content.Context;
import android.os.AsyncTask;

import java.util.List;

import pl.quanenex.epubreader.R;
import pl.quanenex.epubreader.api.Api;
import pl.quanenex.epubreader.model.BookDB;
import pl.quanenex.epubreader.utils.SharedPreferencesHelper;

public class ResetReadingStatsTask extends AsyncTask<Void, Void, Void> {

    private Context mContext;
    private List<BookDB> mBooks;
    private SyncFinishListener mListener;

    public ResetReadingStatsTask(Context context, List<BookDB> books) {
        mContext = context;
        mBooks = books;
    }

    public void setSyncListener(SyncFinishListener syncListener) {
        this.mListener = syncListener;
    }

    @Override
    protected Void doInBackground(Void... params) {
        for(BookDB b : mBooks) {
            // Resets come before the sync so that it runs on already reset progress; an empty list
            // goes straight to the sync.
            b.getReadingProgress().reset();
        }
        String userId = SharedPreferencesHelper.getInstance(mContext).getString(mContext.getString(R.string.sp_user_id_key), null);
        String userToken = SharedPreferencesHelper.getInstance(mContext).getString(mContext.getString(R.string.sp_auth_token_key), null);
        Api.getInstance().syncBooks(mContext, userId, userToken);
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        if (mListener != null) {
            mListener.onSyncFinish();
        }
    }
}
