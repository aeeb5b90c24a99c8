package pl.quanenex.epubreader.book;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * BookFile is used for fetching and caching book from URI
 * <ul>
 * <li>While caching it creates fingerprint - MD5 hash of the file content</li>
 * <li>File name is fetched from URI</li>
 * </ul>
 * <p>
 * <strong>Call those methods in order to use this class:</strong><br>
 * {@link BookFile#saveInCache()} to save Uri content to internal cache.<br>
 * {@link BookFile#getCachedFile()} to get cached {@link File}<br>
 * {@link BookFile#getFileMd5Hash()} to get fingerprint - hash generated from cached file.<br>
 *
 * @see NoFingerprintException
 */
public class BookFile {
    private Uri uri;
    private final Context context;
    private File cacheDir;
    /**
     * Set by setFileNameFrom from the URI's last segment, then from the display name when the
     * provider gives one that is not "." or "..".
     */
    private String cachedFileName;
    private String fileMd5Hash;

    public BookFile(Context context, Uri uri, File cacheDir) {
        this.uri = uri;
        this.cacheDir = cacheDir;
        this.context = context;
    }

    /**
     * Saves file from uri to cacheDir, and creates hash from this file
     * @throws NoSuchAlgorithmException
     * @throws IOException
     * @throws NoFingerprintException
     */
    public void saveInCache() throws NoSuchAlgorithmException, IOException, NoFingerprintException {
        // Must run first, because it sets cachedFileName, which the output stream below opens.
        getFileDetailsFromUri();

        InputStream is = context.getContentResolver().openInputStream(uri);

        MessageDigest md = MessageDigest.getInstance("MD5");
        // The digest is updated as bytes pass through the copy loop, so the hash covers exactly
        // the bytes written and the file needn't be read twice.
        DigestInputStream dis = new DigestInputStream(is, md);
        byte[] buffer = new byte[4096];
        FileOutputStream os = null;
        int count;
        try {
            os = new FileOutputStream(cachedFileName);
            while ((count = dis.read(buffer)) > 0) {
                os.write(buffer, 0, count);
            }
        } finally {
            if (os != null) os.close();
            dis.close();
        }
        byte[] digest = md.digest();
        // Signum 1 keeps the value non-negative. toString(16) drops leading zeros: a digest whose
        // first byte is 0x0a gives 31 characters, and the padding below restores 32.
        fileMd5Hash = new BigInteger(1, digest).toString(16);
        // pad with leading zeros to full 32 hex characters
        while (fileMd5Hash.length() < 32) {
            fileMd5Hash = "0" + fileMd5Hash;
        }

        if(fileMd5Hash == null){
            throw new NoFingerprintException(getCachedFile());
        }

    }

    public File getCachedFile(){
        return new File(cachedFileName);
    }

    public String getFileMd5Hash(){
        return fileMd5Hash;
    }



    private void getFileDetailsFromUri() {
        setFileNameFrom(uri.getLastPathSegment());
        Cursor cur = context.getContentResolver().query(uri, new String[]{
                OpenableColumns.DISPLAY_NAME}, null, null, null);
        try {
            if (cur.moveToFirst()) {
                int index = cur.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                if (index >= 0) {
                    setFileNameFrom(cur.getString(index));
                }
            }
        } finally {
            cur.close();
        }

    }

    /**
     * Only the last path segment of the display name is kept. For example, "dir/book.epub" becomes
     * cacheDir + "/book.epub", and "book" becomes cacheDir + "/book".
     */
    private void setFileNameFrom(String fileName) {
        if (fileName != null) {
            String name = new File(fileName).getName();
            if (!name.isEmpty() && !name.equals(".") && !name.equals("..")) {
                cachedFileName = cacheDir.toString() + "/" + name;
            }
        }


    }

}
