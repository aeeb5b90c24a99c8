/*
 * Runs a full book sync for the logged-in user, optionally behind a progress dialog, but only when
 * online, logged in and not cancelled. That check is made before the dialog is shown and again in
 * the background. It records which user id it synced for, so callers can spot a change of user.
 * The listener hears onSyncFinish after success or when the dialog is dismissed, not after a
 * failure.
 */
package pl.quanenex.epubreader.sync;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import pl.quanenex.epubreader.R;
import pl.quanenex.epubreader.api.Api;
import pl.quanenex.epubreader.api.http.Http;
import pl.quanenex.epubreader.utils.SharedPreferencesHelper;
import pl.quanenex.epubreader.view.CustomProgressDialog;

/**
 * Klasa pozwala na synchronizację zapisanych danych użytkownika.
 */
public class SynchronizeUserData extends SimplifiedAsyncTask<Void> implements DialogInterface.OnDismissListener {

    private SharedPreferencesHelper mSharedPreferencesHelper;
    private CustomProgressDialog mProgressDialog;
    private SyncFinishListener mListener;
    /**
     * Stays null unless a sync actually starts.
     */
    private String syncForUserId;
    private boolean mShowProgress;

    public SynchronizeUserData(Context context, boolean showProgress) {
        super(context);
        mSharedPreferencesHelper = SharedPreferencesHelper.getInstance(mContext);
        mShowProgress = showProgress;
    }

    @Override
    protected Void call() throws Exception {
        if (canStartSynchronized()) {
            Api api = Api.getInstance();
            syncForUserId = mSharedPreferencesHelper.getUserId();
            String userToken = mSharedPreferencesHelper.getUserToken();
            api.syncBooks(mContext, syncForUserId, userToken);
        }
        return null;
    }

    public boolean isSyncForAnotherUser(){
        // For example, a sync run for user 7 while the stored id is now 9 gives true; with no sync
        // run it gives false.
        return !TextUtils.isEmpty(syncForUserId) && !syncForUserId.equals(mSharedPreferencesHelper.getUserId());
    }

    @Override
    protected void onSuccess(Void result) {
        hideProgressDialog();
        if (mListener != null) {
            mListener.onSyncFinish();
        }
    }

    @Override
    protected void onException(Exception exception) {
        exception.printStackTrace();
        hideProgressDialog();
    }

    public void setListener(SyncFinishListener listener) {
        mListener = listener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The dialog appears only when a listener was set before execution and showProgress is
        // true.
        if (mListener != null && mShowProgress) {
            showProgressDialog();
        }
    }

    private void showProgressDialog() {
        if (canStartSynchronized() && (mProgressDialog == null || !mProgressDialog.isShowing())) {
            mProgressDialog = CustomProgressDialog.show(mContext,
                    R.string.please_wait,
                    R.string.synchronization_in_progress);
            // Outside touches cannot dismiss it; any dismissal that does happen reaches onDismiss.
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.setOnDismissListener(this);
        }
    }

    private void hideProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            // Cleared first so that dismissing from code does not cancel the task through
            // onDismiss.
            mProgressDialog.setOnDismissListener(null);
            mProgressDialog.dismiss();
        }
    }

    private boolean canStartSynchronized()  {
        return Http.getInstance().isOnline(mContext) && mSharedPreferencesHelper.isLogged() && !isCancelled();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // A cancelled task skips onSuccess, so the listener is notified here instead.
        cancel(true);
        hideProgressDialog();
        if (mListener != null) {
            mListener.onSyncFinish();
        }
    }
}
