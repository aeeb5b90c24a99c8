/*
 * Opens a stored EPUB in the background through SimplifiedAsyncTask's call, then reports the
 * parsed Book and its BookState to an optional listener. call builds mBookState, which onSuccess
 * later hands to the listener, and it marks the database record as opened.
 */
package pl.quanenex.epubreader.sync;

import android.content.Context;

import java.io.File;

import nl.siegmann.epublib.domain.Book;

import pl.quanenex.epubreader.EbookApplication;
import pl.quanenex.epubreader.activity.state.BookState;
import pl.quanenex.epubreader.book.BookUtils;
import pl.quanenex.epubreader.listener.OpenBookListener;
import pl.quanenex.epubreader.model.BookDB;

public class BookAsyncOpener extends SimplifiedAsyncTask<Book> {
	private BookDB mBookDbEntity;
	private OpenBookListener mOpenListener;
	private BookState mBookState;

	public BookAsyncOpener(Context ctx, BookDB bookDbEntity) {
		super(ctx);
		mBookDbEntity = bookDbEntity;
	}
	
	/**
	 * Set it before the task runs; with no listener, both success and failure are dropped
	 * silently.
	 */
	public void setOpenListener(OpenBookListener openListener){
		mOpenListener = openListener;
	}

	@Override
	protected Book call() throws Exception {
        String epubFileName = mBookDbEntity.getFileName();
        File bookZipFile  = new File(EbookApplication.getEpubDir(), epubFileName);
		Book book = BookUtils.openBook(bookZipFile);
		
		mBookState = new BookState(mContext, mBookDbEntity);
        mBookState.setBookFolder(BookUtils.getContentFolder(mContext, book, epubFileName));
		mBookState.setBookChapters(BookUtils.getTocReferencesWithCover(book));
		// Saved only after parsing and folder setup succeed, so a failed open leaves the record
		// unchanged.
		mBookDbEntity.setOpened(true);
		mBookDbEntity.save();
		
		return book;
	}

	@Override
	protected void onException(Exception e) {
		if(mOpenListener != null){
			mOpenListener.onOpenBookFailed(e);
		}
	}

	@Override
	protected void onSuccess(Book book) {
		if(mOpenListener != null){
			mOpenListener.onOpenedBook(book, mBookState);
		}
	}

}
