/*
 * Imports an EPUB in the background. It copies HTML resources from assets and resolves the URI to
 * a local file, copying content URIs into the cache directory. It copies that file into the EPUB
 * directory unless the same content is already there, then opens it and maps it onto a database
 * record, found by content checksum or newly created. It saves the record and empties the cache.
 * The saved record or the thrown exception reaches the listener through SimplifiedAsyncTask's
 * onSuccess or onException on the main thread.
 */
package pl.quanenex.epubreader.sync;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.security.NoSuchAlgorithmException;

import nl.siegmann.epublib.domain.Book;

import pl.quanenex.epubreader.EbookApplication;
import pl.quanenex.epubreader.book.BookFile;
import pl.quanenex.epubreader.book.BookUtils;
import pl.quanenex.epubreader.book.NoFingerprintException;
import pl.quanenex.epubreader.listener.BookMakerListener;
import pl.quanenex.epubreader.model.BookDB;
import pl.quanenex.epubreader.model.BookDBTable;
import pl.quanenex.epubreader.model.BookFactory;
import pl.quanenex.epubreader.model.BookTransformer;
import pl.quanenex.epubreader.sync.exception.UnsupportedUriSchemeException;
import pl.quanenex.epubreader.utils.FileManager;

public class BookMakerTask extends SimplifiedAsyncTask<BookDB> {

    private Uri mEpubUri;
    /**
     * Holds only temporary copies; it is emptied after a successful import, while a failed import
     * leaves its copies in place.
     */
    private File mCacheDir;
    private File mEpubDir;
    private BookMakerListener mListener;

    public BookMakerTask(Context ctx, Uri epubUri, BookMakerListener bookMakerListener) {
        super(ctx);
        mEpubUri = epubUri;
        mCacheDir = EbookApplication.getEpubCacheDir();
        mEpubDir = EbookApplication.getEpubDir();
        mListener = bookMakerListener;
    }

    @Override
    protected BookDB call() throws Exception {
        EbookApplication.getEpubFilesManager().copyHtmlResourcesFromAssets(mContext);
        File srcEpubFile = getSrcEpubFileBy(mEpubUri);
        File epubFile = copyEpubFileIfNeedTo(srcEpubFile, mEpubDir);
        Book book = BookUtils.openBook(epubFile);
        BookDB bookDB = transformBookToBookDB(book, epubFile);
        bookDB.save();
        clearCacheDir();
        return bookDB;
    }

    private File getSrcEpubFileBy(Uri uri) throws UnsupportedUriSchemeException, IOException, NoSuchAlgorithmException {
        String uriScheme = uri.getScheme();
        File file;
        // A file URI is turned into a File directly, without copying; new File(URI) rejects a URI
        // that is not absolute and hierarchical with an IllegalArgumentException.
        if ("file".equals(uriScheme)) {
            file = new File(URI.create(mEpubUri.toString()));
        } else if ("content".equals(uriScheme)) {
            file = createFileInCache(uri);
        } else {
            // Any other scheme fails the import, and the listener receives this exception through
            // onMakeBookFailed.
            throw new UnsupportedUriSchemeException();
        }
        return file;
    }

    private File createFileInCache(Uri uri) throws IOException, NoSuchAlgorithmException {
        File cachedFile;
        try {
            BookFile bookFile = new BookFile(mContext, uri, mCacheDir);
            bookFile.saveInCache();
            cachedFile = bookFile.getCachedFile();
        } catch (NoFingerprintException e) {
            // The exception still carries the cached copy, so the import goes on with that file.
            cachedFile = e.getCachedFile();
        }
        return cachedFile;
    }

    private File copyEpubFileIfNeedTo(
            File srcEpubFile, File dstDir) throws IOException {
        // An existing file with the same name and content is reused and never overwritten. One with
        // other content belongs to another book, so this one is kept beside it under its checksum.
        File file = new File(dstDir, srcEpubFile.getName());
        if (file.exists()) {
            String checkSum = FileManager.getFileCheckSum(srcEpubFile);
            if (!checkSum.equals(FileManager.getFileCheckSum(file))) {
                file = new File(dstDir, checkSum + "_" + srcEpubFile.getName());
            }
        }
        // Skips the copy when the chosen target exists; for example, re-importing changed content
        // as book.epub copies it once to <checksum>_book.epub and reuses that file after that.
        if (!file.exists()) {
            FileManager.copy(srcEpubFile, file);
        }
        return file;
    }

    private BookDB transformBookToBookDB(Book epub, File epubFile) throws IOException {
        // The checksum is taken from the file's content, so re-importing the same content finds
        // the existing record.
        String fingerprint = FileManager.getFileCheckSum(epubFile);
        BookDB book = BookDBTable.getInstance().findBookByFingerprint(fingerprint);
        if (book == null) {
            book = BookFactory.createNewBook(epubFile);
        }
        // Book metadata is written onto the record whether it was found or created.
        return BookTransformer.fromBookToBookDb(epub, book);
    }

    private void clearCacheDir() {
        // Only direct entries are deleted, and the results of delete are ignored.
        for (File file : mCacheDir.listFiles()) {
            file.delete();
        }
    }

    @Override
    protected void onSuccess(BookDB result) {
        // Called only when call threw nothing and the task was not cancelled or already finished.
        mListener.onMakeBookSuccess(result);
    }

    @Override
    protected void onException(Exception exception) {
        mListener.onMakeBookFailed(exception);
    }
}
