/*
 * Shows a progress dialog, then in the background uploads a store book's reading progress when
 * online and logged in. Afterwards it opens ReadingActivity for a book that is already opened, or
 * starts BookDecompressTask with the same dialog. Dismissing the dialog cancels the task, and a
 * cancelled task skips onPostExecute, so the book is then neither opened nor decompressed.
 */
package pl.quanenex.epubreader.sync;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;

import pl.quanenex.epubreader.R;
import pl.quanenex.epubreader.activity.ReadingActivity;
import pl.quanenex.epubreader.api.Api;
import pl.quanenex.epubreader.api.http.Http;
import pl.quanenex.epubreader.book.BookDecompressTask;
import pl.quanenex.epubreader.listener.BookDecompressListener;
import pl.quanenex.epubreader.model.BookDB;
import pl.quanenex.epubreader.utils.SharedPreferencesHelper;
import pl.quanenex.epubreader.view.CustomProgressDialog;

/**
 * Klasa pozwalająca na otwarcie lub dekompresję wybranej książki elektronicznej
 */
public class SyncItemsForBookTask extends AsyncTask<BookDB, Void, Void> implements DialogInterface.OnDismissListener {

    private Context mContext;
    private CustomProgressDialog mProgressDialog;
    private BookDB mBook;
    private BookDecompressListener mListener;

    public SyncItemsForBookTask(Context context, BookDecompressListener listener) {
        mContext = context;
        mListener = listener;
    }

    @Override
    protected Void doInBackground(BookDB... params) {
        // Only the first argument is used, so execute must be given at least one book.
        mBook = params[0];
        SharedPreferencesHelper sharedPreferencesHelper =
                SharedPreferencesHelper.getInstance(mContext);
        // When offline, logged out or without a book, the upload is skipped without error.
        if (mBook != null && Http.getInstance().isOnline(mContext) && sharedPreferencesHelper.isLogged()) {
            String userId = SharedPreferencesHelper.getInstance(mContext).getString(mContext.getString(R.string.sp_user_id_key), null);
            String userToken = SharedPreferencesHelper.getInstance(mContext).getString(mContext.getString(R.string.sp_auth_token_key), null);
            // Only store books have a copy on the server (as in Api.updateAllBooksOnServer).
            if (mBook.isAllegroBook()) {
                // The upload must carry the progress stored by the download part, not a cached one.
                mBook.refreshProgressReadingOnBook();
                Api.getInstance().syncSingleBook(mContext, userId, userToken, mBook);
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        if (mBook.isOpened()) {
            if (mProgressDialog != null) {
                // The listener is removed first so this dismissal does not reach onDismiss and
                // cancel the task.
                mProgressDialog.setOnDismissListener(null);
                mProgressDialog.dismiss();
            }
            readBook(mBook);
        } else {
            // Here the dialog stays shown and is passed on, with this task still as its dismiss
            // listener.
            unzipBook(mBook);
        }
    }

    @Override
    protected void onPreExecute() {
        mProgressDialog = CustomProgressDialog.show(mContext,
                mContext.getString(R.string.please_wait),
                mContext.getString(R.string.book_items_sync_in_progress));
        mProgressDialog.setOnDismissListener(this);
    }

    private void readBook(BookDB book) {
        Intent intent = new Intent(mContext, ReadingActivity.class);
        book.refreshProgressReadingOnBook();
        // Only the id travels in the intent, under the key "book_id".
        intent.putExtra("book_id", book.getId());
        mContext.startActivity(intent);
    }

    private void unzipBook(BookDB book) {
        book.refreshProgressReadingOnBook();
        // Runs on AsyncTask's shared thread pool, not the default serial executor, so it does not
        // queue behind tasks run serially.
        new BookDecompressTask(mContext, mBook, mProgressDialog, mListener)
                .executeOnExecutor(BookDecompressTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        cancel(true);
    }
}
