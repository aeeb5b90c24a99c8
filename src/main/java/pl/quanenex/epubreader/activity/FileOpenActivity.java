/*
 * Opens an e-book file passed in as the launching intent's data URI, in three steps. A first task
 * builds a book record from the URI, then a second task decompresses that book, and finally the
 * reader opens on the book's id. Each task reports back through this activity's listener
 * callbacks, so decompression starts only after the book has been made. If making the book fails,
 * a short message is shown and the screen closes.
 */
package pl.quanenex.epubreader.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import pl.quanenex.epubreader.R;
import pl.quanenex.epubreader.book.BookDecompressTask;
import pl.quanenex.epubreader.listener.BookDecompressListener;
import pl.quanenex.epubreader.listener.BookMakerListener;
import pl.quanenex.epubreader.model.BookDB;
import pl.quanenex.epubreader.sync.BookMakerTask;

public class FileOpenActivity extends Activity implements BookMakerListener, BookDecompressListener {
	private final static String TAG = FileOpenActivity.class.getSimpleName();
	
	private BookMakerTask mBookMakerTask;
	private BookDecompressTask mDecompressTask;
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);
        Uri epubUri = Uri.parse(getIntent().getDataString());
        mBookMakerTask = new BookMakerTask(this, epubUri, this);
        mBookMakerTask.execute();
	}
	
	@Override
	public void onMakeBookSuccess(BookDB book) {
		mDecompressTask = new BookDecompressTask(this, book, this);
		mDecompressTask.execute();
	}

	@Override
	public void onMakeBookFailed(Exception e) {
		Toast.makeText(this, R.string.file_unknown, Toast.LENGTH_SHORT).show();		
		finish();
	}

	@Override
	public void onDecompressFinished(BookDB book) {
		Intent intent = new Intent(this, ReadingActivity.class);
		intent.putExtra(ReadingActivity.EXTRA_BOOK_ID, book.getId());
		startActivity(intent);
		finish();
	}
	
	@Override
	protected void onDestroy() {
		// Each task still held gets a cancel request that does not interrupt it, and its field is
		// cleared so the activity no longer keeps it.
		super.onDestroy();
		if (mBookMakerTask != null) {
			mBookMakerTask.cancel(false);
			mBookMakerTask = null;
		}
		if (mDecompressTask != null) {
			mDecompressTask.cancel(false);
			mDecompressTask = null;
		}
	}
}
