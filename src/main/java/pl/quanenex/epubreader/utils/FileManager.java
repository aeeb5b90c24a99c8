package pl.quanenex.epubreader.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.net.Uri;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

import nl.siegmann.epublib.domain.Resource;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;

import pl.quanenex.epubreader.debug.MyLog;

/**
 * Static file helpers. Most of them log I/O errors instead of throwing, so callers cannot tell a
 * failed write or copy from a successful one.
 */
public final class FileManager {

    private static final String TAG = FileManager.class.getSimpleName();

    private FileManager() {
    }

    /**
     * Replaces the whole file with data, encoded in the platform default charset. Errors are only
     * logged.
     */
    public static void writeData(String data, File f) {
        // Both references start as null so the finally block can close whichever streams were
        // opened before a failure.
        OutputStreamWriter outputStreamWriter = null;
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(f);
            outputStreamWriter = new OutputStreamWriter(fos);
            outputStreamWriter.write(data);
            outputStreamWriter.flush();
        } catch (Exception e) {
            MyLog.e(TAG, "writeData", e);
        } finally {
            StreamUtils.closeStream(outputStreamWriter);
            StreamUtils.closeStream(fos);
        }
    }

    /**
     * Each line is appended with a single trailing space, so line breaks are lost: "a\nb" becomes
     * "a b ". On a read error the result holds only what was read before it, possibly nothing.
     */
    public static StringBuilder readSavedData(File f) {
        StringBuilder desc = new StringBuilder("");
        FileInputStream fIn = null;
        InputStreamReader isr = null;
        try {
            fIn = new FileInputStream(f);
            isr = new InputStreamReader(fIn);
            BufferedReader buffreader = new BufferedReader(isr);

            String readString = buffreader.readLine();
            // readLine returns null at end of file, so an empty file gives an empty builder.
            while (readString != null) {
                desc = desc.append(readString).append(" ");
                readString = buffreader.readLine();
            }
        } catch (IOException e) {
            MyLog.e(TAG, "readSavedData", e);
        } finally {
            StreamUtils.closeStream(fIn);
            StreamUtils.closeStream(isr);
        }
        return desc;
    }

    /**
     * An asset path that lists no children is copied as a file, so an empty asset directory is
     * also opened as a file and the failure logged. basePath is joined by plain concatenation, so
     * it must end with a separator; asset paths are joined with one.
     */
    public static void copyFileOrDir(Activity activity, String assetsDir, String basePath) {
        AssetManager assetManager = activity.getAssets();
        String assets[] = null;
        try {
            assets = assetManager.list(assetsDir);
            // list returns an empty array for a plain asset file, so a leaf goes to copyFile.
            if (assets.length == 0) {
                copyFile(activity, assetsDir, basePath);
            } else {
                // Example: assetsDir "fonts" with child "a.ttf" and basePath "/data/app/" creates
                // "/data/app/fonts" and copies asset "fonts/a.ttf" to "/data/app/fonts/a.ttf".
                String fullPath = basePath + assetsDir;
                File dir = new File(fullPath);
                // mkdir creates one level only, so the parent under basePath must already exist.
                if (!dir.exists())
                    dir.mkdir();
                for (int i = 0; i < assets.length; ++i) {
                    // Each child path stays relative to the asset root, so the same basePath is
                    // passed down and the tree is mirrored under it.
                    copyFileOrDir(activity, assetsDir + "/" + assets[i], basePath);
                }
            }
        } catch (IOException ex) {
            MyLog.e(TAG, "copyFileOrDir", ex);
        }
    }

    private static void copyFile(Activity activity, String assetsFilePath, String basePath) {
        AssetManager assetManager = activity.getAssets();
        InputStream in = null;
        OutputStream out = null;
        try {
            in = assetManager.open(assetsFilePath);
            // The target repeats the asset path under basePath, so its parent directory must
            // already exist. copyFileOrDir makes sure of this by creating each directory before
            // its children.
            String newFileName = basePath + assetsFilePath;
            out = new FileOutputStream(newFileName);

            byte[] buffer = new byte[1024];
            int read;
            // read returns -1 at end of stream, and only the bytes actually read are written, so
            // the last partial buffer adds no extra bytes.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            out.flush();
        } catch (Exception e) {
            MyLog.e(TAG, "copyFile", e);
        } finally {
            StreamUtils.closeStream(in);
            StreamUtils.closeStream(out);
        }
    }

    /**
     * Unlike the other copy helpers, this one passes errors to the caller. Both streams are still
     * closed, and dst is truncated first.
     */
    public static void copy(File src, File dst) throws IOException {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(src);
            // Opening dst for output creates the file or cuts it to zero length before any byte is
            // copied.
            out = new FileOutputStream(dst);

            // Transfer bytes from in to out
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
        } finally {
            StreamUtils.closeStream(in);
            StreamUtils.closeStream(out);
        }
    }

    public static void copyFileFromAssets(Context context, String assetsPath, String fileName,
                                          String basePath) {
        // The asset is read from assetsPath + fileName with no separator added, while the target
        // gets "/" between basePath and fileName.
        MyLog.d(TAG, "CopyFromAssets source: " + assetsPath + fileName + " dest: " + basePath);
        AssetManager assetManager = context.getAssets();
        InputStream in = null;
        OutputStream out = null;
        try {
            in = assetManager.open(assetsPath + fileName);
            String newFileName = basePath + "/" + fileName;
            out = new FileOutputStream(newFileName);

            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            out.flush();
        } catch (Exception e) {
            MyLog.e(TAG, "copyFileFromAssets", e);
        } finally {
            StreamUtils.closeStream(in);
            StreamUtils.closeStream(out);
        }
    }

    /**
     * Returns the MD5 of the whole file as 32 lowercase hex characters: 16 digest bytes, two
     * characters each.
     */
    public static String getFileCheckSum(File file) throws IOException {
        // obtain input bytes from a file
        FileInputStream fis = new FileInputStream(file);
        // The stream is opened before the try, so a missing file throws FileNotFoundException with
        // nothing to close. Once the stream is open, it is closed even if hashing fails.
        try {
            // MD5 digest of the file data
            byte[] data = DigestUtils.md5(fis);
            // convert the byte to hex format
            char[] md5Chars = Hex.encodeHex(data);
            return String.valueOf(md5Chars);
        } finally {
            StreamUtils.closeStream(fis);
        }
    }

    /**
     * Children are removed first because a directory can only be deleted once it is empty.
     */
    public static void deleteRecursive(File fileOrDirectory) {
        // A plain file skips the loop and is deleted directly; directories are emptied depth
        // first.
        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles())
                deleteRecursive(child);

        fileOrDirectory.delete();
    }

    /**
     * Returns a file URI string, or null when coverImage is null or writing fails. The file is
     * created or truncated before the null check, so a null cover leaves an empty file behind.
     */
    public static String saveBitmap(Resource coverImage, File dir, String filename) {
        String uriString = null;
        File file = new File(dir, filename);
        OutputStream out = null;
        try {
            out = new BufferedOutputStream(new FileOutputStream(file));
            if (coverImage != null) {
                out.write(coverImage.getData());
                // Closed here so the buffered bytes reach the file before its URI is handed out.
                out.close();
                // Uri.fromFile gives a file-scheme URI of the file's absolute path.
                Uri uri = Uri.fromFile(file);
                uriString = uri.toString();
            }
        } catch (FileNotFoundException e) {
            MyLog.e(TAG, e);
        } catch (IOException e) {
            MyLog.e(TAG, e);
        } finally {
            StreamUtils.closeStream(out);
        }
        return uriString;
    }
}
