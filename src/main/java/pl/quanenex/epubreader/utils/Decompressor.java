/*
 * Extracts a ZIP archive into a target directory, writing only files that do not exist yet and
 * skipping entries whose canonical path falls outside the target. The constructor creates the
 * target directory; unzip then streams each entry and reports one of three status codes. The
 * location is joined to entry names by plain concatenation, so it must end with a separator, or
 * every entry resolves outside the target and is skipped.
 */
package pl.quanenex.epubreader.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import pl.quanenex.epubreader.debug.MyLog;

/**
 * rozpakowywarka
 *
 */
public class Decompressor {

    public static final String TAG = Decompressor.class.getSimpleName();
    /**
     * Returned when at least one file was written during this call.
     */
    public static final int DECOMPRESS_SUCCESS = 1;
    /**
     * Returned when nothing was written, including for an empty archive or one holding only
     * directories.
     */
    public static final int DECOMPRESS_ALREADY_DONE = 0;
    public static final int DECOMPRESS_ERROR = -1;

    private String mLocation;
    private String mZipFile;

    public Decompressor(String zipFile, String location) {
        mZipFile = zipFile;
        mLocation = location;
        // Creates the target directory as soon as the object is built, even if unzip is never
        // called.
        checkDir("");
    }

    /**
     * metoda rozpakowywująca pliki
     */
    public int unzip() {
        ZipInputStream zin = null;
        boolean isUnzipped = false;

        try {
            zin = new ZipInputStream(new FileInputStream(mZipFile));
            // The trailing separator stops a sibling such as "/data/book2" from passing the prefix
            // check for "/data/book".
            String locationPath = new File(mLocation).getCanonicalPath() + File.separator;
            ZipEntry ze = null;
            while ((ze = zin.getNextEntry()) != null) {

                // skip entries that would land outside the target directory
                String entryPath = new File(mLocation + ze.getName()).getCanonicalPath();
                // The second test admits an entry that resolves to the target directory itself.
                if (!entryPath.startsWith(locationPath) && !(entryPath + File.separator).equals(locationPath)) {
                    zin.closeEntry();
                    continue;
                }

                if (ze.isDirectory()) {
                    checkDir(ze.getName());
                } else {

                    // sprawdzenie czy plik nie został rozpakowany
                    File decompressedFile = new File(mLocation + ze.getName());

                    // Existing files are left as they are and do not count as extracted, so a
                    // repeat run over complete output returns ALREADY_DONE.
                    if (!decompressedFile.exists()) {

                        // rozpakowanie pliku
                        FileOutputStream fout = null;
                        try {
                            fout = new FileOutputStream(mLocation + ze.getName());
                        } catch (FileNotFoundException e) {
                            File dir = decompressedFile.getParentFile();
                            dir.mkdirs();
                            fout = new FileOutputStream(mLocation + ze.getName());
                        }

                        try {
                            byte[] buffer = new byte[1024];
                            int count = -1;
                            while ((count = zin.read(buffer)) != -1) {
                                fout.write(buffer, 0, count);
                            }
                            isUnzipped = true;
                        } finally {
                            fout.close();
                        }
                    }
                }
                zin.closeEntry();
            }
        } catch (Exception e) {
            MyLog.e(TAG, e);
            return DECOMPRESS_ERROR;
        } finally {
            if (zin != null) {
                try {
                    zin.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return isUnzipped ? DECOMPRESS_SUCCESS : DECOMPRESS_ALREADY_DONE;
    }

    /**
     * The result of mkdirs is ignored; a directory that cannot be created surfaces later as a
     * failed file open.
     */
    private void checkDir(String directory) {
        File dir = new File(mLocation + directory);
        if (!dir.isDirectory()) {
            dir.mkdirs();
        }
    }

}
