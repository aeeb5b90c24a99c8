/*
 * Builds the EpubFilesManager rooted at the device's primary external storage directory, and that
 * constructor creates the reader's working folders there.
 */
package pl.quanenex.epubreader.infrastructure.epub.file;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class EpubFilesInitializer {

    public static EpubFilesManager initFilesManager(Context context) {
        File root = Environment.getExternalStorageDirectory();

        return new EpubFilesManager(context, root);
    }
}
