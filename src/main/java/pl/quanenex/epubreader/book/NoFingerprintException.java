package pl.quanenex.epubreader.book;

import java.io.File;

/**
 * Thrown when BookFile.getFileMd5Hash() would be null,
 * which means that the file was not read correctly
 */
public class NoFingerprintException extends Exception {

    private File mCachedFile;

    /**
     * Keeps the cached file so code catching this can still reach the copy written to disk.
     */
    public NoFingerprintException(File cachedFile) {
        super("not found FingerPrint - md5");
        mCachedFile = cachedFile;
    }

    public File getCachedFile() {
        return mCachedFile;
    }

}
