/*
 * Downloads the EPUB for one BookDB record on a background thread, writing it to the epub
 * directory while computing its MD5, then stores the file name and hash on the record. The link is
 * signed with a timestamp and a SHA-256 hash of the timestamp, provider and user id.
 * doInBackground fills mFileName, mHash and mErrorMessage, which onPostExecute reads on the UI
 * thread. The record moves from DOWNLOADING to NOT_DOWNLOADED, and on success to SYNCHRONIZED.
 */
package pl.quanenex.epubreader.sync;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;
import org.apache.http.Header;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHttpResponse;

import pl.quanenex.epubreader.EbookApplication;
import pl.quanenex.epubreader.R;
import pl.quanenex.epubreader.api.http.Http;
import pl.quanenex.epubreader.debug.MyLog;
import pl.quanenex.epubreader.model.BookDB;
import pl.quanenex.epubreader.model.ReadingProgress;
import pl.quanenex.epubreader.model.SyncState;
import pl.quanenex.epubreader.sync.exception.DownloadingException;
import pl.quanenex.epubreader.utils.StreamUtils;

public class BookDownloadTask extends AsyncTask<BookDB, Integer, Boolean> {
	private static final String TAG = BookDownloadTask.class.getSimpleName();
    private BookDownloadListener mListener;
	private int mCurrentDownloadingProgress;
    private Context mContext;
    private BookDB mBook;

    private String mFileName;
	/**
	 * Default failure text passed to onFailure; it is replaced only when the server's file name
	 * ends in txt.
	 */
	private String mErrorMessage = "Błąd pobierania danych";
	private File mFile;
	private String mHash;
	
	public BookDownloadTask(Context context, BookDB book){
        mContext = context;
        mBook = book;
	}

	public void setDownloadListener(BookDownloadListener listener){
		mListener = listener;
	}
	
	/**
	 * Returns null once onPostExecute has run, since that clears mBook.
	 */
	public String getBookId(){
		return mBook != null ? mBook.getId() : null;
	}
	
	@Override
	protected Boolean doInBackground(BookDB... params) {
        mBook.setSyncState(SyncState.DOWNLOADING);
        mBook.save();
		
		// Starting at -1 lets the first publishProgress(0) pass the strictly-increasing check in
		// onProgressUpdate.
		mCurrentDownloadingProgress = -1;
		publishProgress(0);
		String downloadUrl = getDownloadUrl(mBook);
		MyLog.d(TAG, "download ebook by: " + downloadUrl);
		// A record without an EPUB link fails here, before the try, so the finally reset does not
		// run; onPostExecute then sets NOT_DOWNLOADED.
		if(downloadUrl == null || downloadUrl.length() == 0){
			return false;
		}
		
		HttpGet request = new HttpGet(downloadUrl);
		HttpClient client = new DefaultHttpClient();
		FileOutputStream writer = null;
		MessageDigest digest;
		DigestInputStream digestInputStream = null;
		InputStream inputStream = null;
		BasicHttpResponse response;
		try {
			response = (BasicHttpResponse) client.execute(request);
			int statusCode = response.getStatusLine().getStatusCode();
			MyLog.d(TAG, "status code: " + statusCode);
			if(statusCode != HttpURLConnection.HTTP_OK){
				return false;
			}
			Header contentType = response.getFirstHeader("Content-Type");
			// Only a content type containing application/epub is saved; any other type makes the
			// task fail without writing a file.
			if(contentType != null && contentType.getValue().contains("application/epub")) {
				Header ct = response.getFirstHeader("content-disposition");
                mFileName = getFileNameFromHeader(ct);
				MyLog.d(TAG, "fileName: " + mFileName);
				File epubDir = EbookApplication.getEpubDir();
                mFile = new File(epubDir, mFileName);
				digest = MessageDigest.getInstance("MD5");
				inputStream = response.getEntity().getContent();		
				writer = new FileOutputStream(mFile);
				
				// The digest is updated as the loop reads, so the hash covers exactly the bytes
				// written to the file.
				digestInputStream = new DigestInputStream(inputStream, digest);

				byte[] buffer = new byte[1024];  
				int n;  
				// Progress in percent of the length the server announces, when it announces one.
				long length = response.getEntity().getContentLength();
				long done = 0;
				while((n = digestInputStream.read(buffer, 0, buffer.length)) != -1) {
					writer.write(buffer, 0, n);
					done += n;
					if (length > 0) {
						// For a 2048-byte body, the first 1024-byte read publishes 50; with an
						// unknown length of -1, only the initial 0 is ever published.
						publishProgress((int) (done * 100 / length));
					}
				}
				byte[] md5 = digest.digest();
				// Signum 1 keeps the value positive, but leading zero bytes vanish in toString,
				// hence the padding below.
				BigInteger bi = new BigInteger(1, md5);
				mHash = bi.toString(16);
				// Zero pad to the full 32 hex chars.
				while(mHash.length() < 32 ){
					mHash = "0"+mHash;
				}
			} else {
				return false;
			}
		} catch (ClientProtocolException e) {
			MyLog.e(TAG, e);
			return false;
		} catch (IOException e) {
			MyLog.e(TAG, e);
			return false;
		} catch (NoSuchAlgorithmException e) {
			MyLog.e(TAG, e);
			return false;
		} catch (DownloadingException e) {
			MyLog.e(TAG, e);
			return false;
		} finally{
			StreamUtils.closeStream(inputStream);
			StreamUtils.closeStream(writer);
			StreamUtils.closeStream(digestInputStream);
            // This also runs on success, so the state is reset here and onPostExecute raises it to
            // SYNCHRONIZED afterwards.
            mBook.setSyncState(SyncState.NOT_DOWNLOADED);
            mBook.save();
		}
		return true;
	}
	
	/**
	 * Example: filename="My Book.epub" becomes My_Book.epub after quote removal and space
	 * replacement, then My_Book after the split. Everything from the first dot on is dropped, so
	 * the stored name has no extension. Without filename=, the name is the current time in
	 * milliseconds.
	 */
	private String getFileNameFromHeader(Header ct) throws DownloadingException {
		String contentDisposition = "";
		if (ct != null) {
			contentDisposition = ct.getValue();
		}

        String fileName = "";

		if (contentDisposition.contains("filename=")) {
			contentDisposition = contentDisposition.replaceAll("\"", "");
			contentDisposition = contentDisposition.replaceAll(" ", "_");
			int positionBegin = contentDisposition.lastIndexOf("filename=")
					+ "filename=".length();
			int positionEnd  = contentDisposition.length();
			fileName = contentDisposition.substring(positionBegin, positionEnd);
            String[] stringsByDot = fileName.split("\\.");
            fileName = stringsByDot[0];
            String format = stringsByDot.length > 1 ? stringsByDot[1].toLowerCase() : "";
            boolean isTxT = "txt".equals(format);
            // The thrown exception is caught in doInBackground, so the task returns false and
            // onFailure receives the message set here.
            if (isTxT) {
				mErrorMessage = "Brak autoryzacji do pobrania";
				throw new DownloadingException();
			}
		} else {
            fileName += Calendar.getInstance().getTimeInMillis();
        }

		return fileName;
	}

    @Override
    protected void onCancelled() {
        super.onCancelled();
        mBook.setSyncState(SyncState.NOT_DOWNLOADED);
        mBook.save();
    }

    @Override
	protected void onProgressUpdate(Integer... progress) {
		// Updates are dropped while no listener is set or the device is offline, and only values
		// above the last reported one reach the listener.
		if (mListener != null && Http.getInstance().isOnline(mContext)) {
			Integer newProgress = progress[0];
			if (mCurrentDownloadingProgress < newProgress) {
				mCurrentDownloadingProgress = newProgress;
				mListener.onProgress(mBook.getId(), newProgress);
			}
		}
	}

	@Override
	protected void onPostExecute(Boolean isDownloaded) {
		if (isDownloaded) {
            mBook.setSyncState(SyncState.SYNCHRONIZED);
            mBook.setValue(BookDB.FILE_NAME, mFileName);
            mBook.setValue(BookDB.FINGER_PRINT, mHash);
            mBook.save();

            if(mListener != null){
                ReadingProgress progress = mBook.getReadingProgress();
				mListener.onDownloadFinished(mBook.getId(),
						progress.getReadProgressPercent(),
						mFileName);
            }

		}else{
            mBook.setSyncState(SyncState.NOT_DOWNLOADED);
            mBook.save();
            if(mListener != null){
				mListener.onFailure(mErrorMessage);
            }
		}
        mBook = null;
    }

    private String getDownloadUrl(BookDB book){
        if (book.hasEpubLink()) {
            String url = book.getBookLinks().getEpub();

            long timestamp = getTimeStamp();

            String hash = getDownloadHash(timestamp, book);
            // A link without a query gets ?timestamp=T&hash=H appended; a link that already has a
            // query gets &timestamp=T&hash=H.
            String addChar = url.contains("?") ? "&" : "?";
            url = String.format("%s%stimestamp=%s&hash=%s", url, addChar, timestamp, hash);
            return url;
        }else {
            return null;
        }
    }

	private String getDownloadHash(long timestamp, BookDB bookDbEntity){
		// The three parts are joined as plain text with no separator, and the result is a
		// 64-character lowercase hex string.
		String ftoHash = timestamp + bookDbEntity.getProvider() + getUserId();
		byte[] data = DigestUtils.sha256(ftoHash);
		return new String(Hex.encodeHex(data));
	}

	private String getUserId(){
        SharedPreferences mPrefs = mContext.getSharedPreferences(
                mContext.getString(R.string.preferences), Context.MODE_PRIVATE);
        // Returns an empty string when no user id is stored, so the hash then covers only the
        // timestamp and provider.
        return mPrefs.getString(mContext.getString(R.string.sp_user_id_key), "");
	}

	private long getTimeStamp() {
		long timeMilis = Calendar.getInstance().getTimeInMillis();
		return timeMilis;
	}
	
	/**
	 * Callbacks come from onProgressUpdate and onPostExecute, so they run on the UI thread.
	 */
	public interface BookDownloadListener{
		void onProgress(String serverBookId, int progress);
		void onDownloadFinished(String serverBookId, int progress, String newFilePath);
		void onFailure(String errorMsg);
	}
}
