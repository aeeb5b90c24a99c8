/*
 * Unzips a stored EPUB archive into its own folder on a background thread while a progress dialog
 * is shown, then passes the book record to a listener on the UI thread. onPreExecute creates a
 * dialog only when the caller gave none. doInBackground extracts the archive, and on success
 * parses it and prepares its HTML in the content folder. onPostExecute notifies the listener first
 * and then dismisses the dialog, which AsyncTask's call order guarantees was set by then.
 */
package pl.quanenex.epubreader.book;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;

import nl.siegmann.epublib.domain.Book;

import pl.quanenex.epubreader.EbookApplication;
import pl.quanenex.epubreader.R;
import pl.quanenex.epubreader.debug.MyLog;
import pl.quanenex.epubreader.listener.BookDecompressListener;
import pl.quanenex.epubreader.model.BookDB;
import pl.quanenex.epubreader.utils.Decompressor;
import pl.quanenex.epubreader.utils.HtmlUtils;
import pl.quanenex.epubreader.view.CustomProgressDialog;

public class BookDecompressTask extends AsyncTask<Void, Void, BookDB> {

    public static final String TAG = BookDecompressTask.class.getSimpleName();
    private Context mContext;
    private BookDecompressListener mListener;
    private BookDB mBook;
    private CustomProgressDialog mProgressDialog;

    public BookDecompressTask(Context context, BookDB book, CustomProgressDialog progressDialog, BookDecompressListener listener) {
        mContext = context;
        mBook = book;
        mProgressDialog = progressDialog;
        mListener = listener;
    }

    /**
     * Leaves mProgressDialog null, so onPreExecute shows a dialog of its own.
     */
    public BookDecompressTask(Context context, BookDB book, BookDecompressListener listener) {
        mContext = context;
        mBook = book;
        mListener = listener;
    }

    @Override
    protected void onPostExecute(BookDB result) {
        super.onPostExecute(result);

        mListener.onDecompressFinished(result);
        // Never null here, because onPreExecute filled it in if the caller did not.
        mProgressDialog.dismiss();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // Show loading indicator if there is no dialog given before
        if (mProgressDialog == null) {
            mProgressDialog = CustomProgressDialog.show(mContext,
                    mContext.getString(R.string.please_wait),
                    mContext.getString(R.string.openenig_book_dialog_message));
        }
    }

    @Override
    protected BookDB doInBackground(Void... params) {
        long now = System.currentTimeMillis();

        File unzipDir = EbookApplication.getEpubUnzipDir();
        File ebookDir = EbookApplication.getEpubDir();
        // The archive is looked up by the record's file name inside the EPUB directory.
        File zipBookFile = new File(ebookDir, mBook.getFileName());
        String zipName = zipBookFile.getName();
        // The folder is named after the zip file name. getBookAbsolutePath below must get the same
        // zipName to find the extracted content.
        File destinationDirectory = new File(unzipDir, zipName);

        // The result of mkdirs is not checked; a failure shows up only as an unzip error.
        if (!destinationDirectory.exists()) {
            destinationDirectory.mkdirs();
        }

        MyLog.v(TAG, "UNZIP " + destinationDirectory.toString());

        /** unzip book to destination directory **/
        Decompressor d = new Decompressor(zipBookFile.toString(),
                destinationDirectory.toString() + File.separator);
        // Only DECOMPRESS_SUCCESS counts; any other return code skips parsing and HTML
        // preparation.
        boolean result = d.unzip() == Decompressor.DECOMPRESS_SUCCESS;

        if (result) {
            // Open book parse OPF file - get meta information and files
            Book book = BookUtils.openBook(zipBookFile);

            // Gives the unzip folder joined with the top-level folder of the OPF path, so an OPF
            // at "OEBPS/content.opf" yields ".../zipName/OEBPS".
            String bookDirPath = BookUtils.getBookAbsolutePath(mContext, book, zipName);

            // Prepare the book's HTML content in the book directory
            HtmlUtils.prepareBook(mContext, book, bookDirPath);

            // Measured from the start of the task, so it covers extraction, parsing and HTML
            // preparation together.
            long elapsed = System.currentTimeMillis() - now;

            MyLog.d(TAG, "addHtmlresources: " + elapsed);
        }

        // The listener gets the same BookDB that was passed in, whether or not extraction
        // succeeded.
        return mBook;
    }
}
