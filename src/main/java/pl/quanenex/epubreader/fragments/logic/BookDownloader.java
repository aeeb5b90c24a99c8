/*
 * Runs at most one book download at a time for a book list and mirrors its progress onto the list
 * row. tryDownloadBook starts a BookDownloadTask and registers this object as its listener, and
 * the task then calls back onProgress, onDownloadFinished or onFailure. The field
 * mBookDownloadTask acts as the busy flag: it is set when a task starts and cleared on finish, on
 * an online failure, or when the user picks the neutral button of the no-network dialog, and while
 * it is set new requests only show a toast. Rows are looked up by a tag equal to the book id, so
 * only a visible row that is a ProgressReadingBook gets updated.
 */
package pl.quanenex.epubreader.fragments.logic;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import pl.quanenex.epubreader.R;
import pl.quanenex.epubreader.api.http.Http;
import pl.quanenex.epubreader.model.BookDB;
import pl.quanenex.epubreader.model.SyncState;
import pl.quanenex.epubreader.sync.BookDownloadTask;
import pl.quanenex.epubreader.sync.DownloadListener;
import pl.quanenex.epubreader.view.MessageAlertDialog;
import pl.quanenex.epubreader.view.NoNetworkDialog;
import pl.quanenex.epubreader.view.ProgressReadingBook;

public class BookDownloader implements BookDownloadTask.BookDownloadListener {

    private DownloadListener mDownloadListener;
    private Context mContext;
    private BookDownloadTask mBookDownloadTask;
    private BookDB mBook;
    private ListView mLvBooks;

    public BookDownloader(Context context) {
        this.mContext = context;
    }

    /**
     * The listener is replaced even when a download is already running, so the running download
     * reports its finish to the most recent caller.
     */
    public void tryDownloadBook(BookDB book, ListView lvBooks, DownloadListener listener) {
        mDownloadListener = listener;
        if (mBookDownloadTask == null) {
            mLvBooks = lvBooks;
            mBook = book;
            mBookDownloadTask = new BookDownloadTask(mContext, book);
            mBookDownloadTask.setDownloadListener(this);
            mBookDownloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            // Tells the user whether the requested book is the one already downloading or a
            // different book blocked by the running download.
            int resourceTextId =  book.getId().equals(mBookDownloadTask.getBookId()) ? R.string.book_already_downloading : R.string.bookDownloadInProgress;
            Toast.makeText(mContext, resourceTextId, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onProgress(String bookId, int progress) {
        // Progress 0 is taken as the start of the download and shows a started toast naming the
        // stored book.
        if (progress == 0) {
            String message = mContext.getString(R.string.book_download_started) + " \"" + mBook.getTitle() + "\"";
            Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
        }
        // The row may be scrolled off or recycled, so a missing or differently typed view is
        // skipped without error.
        View view = mLvBooks.findViewWithTag(bookId);
        if (view != null && view instanceof ProgressReadingBook) {
            ProgressReadingBook progressView = (ProgressReadingBook) view;
            progressView.setDownloadProgress(progress);
        }
    }

    @Override
    public void onDownloadFinished(String bookId, int progress, String filePath) {
        mBook.setSyncState(SyncState.SYNCHRONIZED);
        // Clearing the task before notifying lets the listener start another download right away.
        mBookDownloadTask = null;
        View view = mLvBooks.findViewWithTag(bookId);
        if (view != null && view instanceof ProgressReadingBook) {
            ProgressReadingBook progressView = (ProgressReadingBook) view;
            progressView.setFinishDownload();
            progressView.setProgress(progress);
        }
        mDownloadListener.onDownloadFinished();
    }

    @Override
    public void onFailure(String error) {
        // The reset state is saved so the book returns to the not-downloaded state after the
        // failure.
        mBook.setSyncState(SyncState.NOT_DOWNLOADED);
        mBook.save();

        View view = mLvBooks.findViewWithTag(mBook.getId());

        if (view != null && view instanceof ProgressReadingBook) {
            ProgressReadingBook progressView = (ProgressReadingBook) view;
            progressView.resetViewToInitState();
        }

        boolean isOnline = Http.getInstance().isOnline(mContext);

        // Only the online branch clears the task; offline it stays set until the user answers the
        // no-network dialog, so new download requests are refused meanwhile.
        if (isOnline) {
            mBookDownloadTask = null;
            String message = mContext.getString(R.string.shelf_can_not_download_pattern, mBook.getTitle(), mBook.getProvider());
            new MessageAlertDialog(mContext, message, null).show();
        } else {
            showNoNetworkDialog();
        }
    }

    private void showNoNetworkDialog() {
        NoNetworkDialog networkDialog = new NoNetworkDialog(mContext);
        networkDialog.setOnButtonsSelectListener(new NoNetworkDialog.OnButtonsSelectListener() {
            @Override
            public void onClickPositiveButton() {
                // Retry builds a fresh task for the same book, since an AsyncTask instance can
                // only be executed once.
                mBookDownloadTask = new BookDownloadTask(mContext, mBook);
                mBookDownloadTask.setDownloadListener(BookDownloader.this);
                mBookDownloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }

            @Override
            public void onClickNeutralButton() {
                mBookDownloadTask = null;
            }
        });
        networkDialog.show();
    }
}
