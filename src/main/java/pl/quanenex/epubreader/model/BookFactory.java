/*
 * Builds an unsaved BookDB for a local epub file, with a temporary id from BookDBTable, the file's
 * checksum as fingerprint, and the file name.
 */
package pl.quanenex.epubreader.model;

import java.io.File;
import java.io.IOException;

import pl.quanenex.epubreader.utils.FileManager;

public class BookFactory {

    public static BookDB createNewBook(File epubFile) throws IOException {
        BookDB newBook = new BookDB();
        newBook.setValue(BookDB.ID, BookDBTable.getInstance().generateTemporaryId());
        newBook.setValue(BookDB.FINGER_PRINT, FileManager.getFileCheckSum(epubFile));
        newBook.setValue(BookDB.FILE_NAME, epubFile.getName());
        return newBook;
    }
}
