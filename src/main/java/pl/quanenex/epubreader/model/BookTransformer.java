/*
 * Fills the gaps in a stored BookDB from a parsed epublib Book and returns the same BookDB
 * instance. Any author, title or cover URL that is already non-empty is left untouched. The cover
 * image is written to the application's cover directory, and only its path is kept.
 */
package pl.quanenex.epubreader.model;

import android.text.TextUtils;

import nl.siegmann.epublib.domain.Author;
import nl.siegmann.epublib.domain.Book;
import nl.siegmann.epublib.domain.Resource;

import pl.quanenex.epubreader.EbookApplication;
import pl.quanenex.epubreader.utils.FileManager;

public class BookTransformer {

    public static BookDB fromBookToBookDb(Book book, BookDB bookDB) {
        if(TextUtils.isEmpty(bookDB.getAuthor())) {
            StringBuilder authorBuilder = new StringBuilder();
            String prefix = "";
            for(Author author : book.getMetadata().getAuthors()) {
                String authorFirstName = author.getFirstname();
                String authorLastName = author.getLastname();
                // Authors are joined by a single space, so "Ann Lee" and "Tom Ray" give "Ann Lee
                // Tom Ray". A book with no authors gives an empty string.
                authorBuilder.append(prefix).append(authorFirstName).append(" ").append(authorLastName);
                prefix = " ";
            }
            bookDB.setValue(BookDB.AUTHOR, authorBuilder.toString());
        }
        if(TextUtils.isEmpty(bookDB.getTitle())) {
            bookDB.setValue(BookDB.TITLE, book.getTitle());
        }
        if(TextUtils.isEmpty(bookDB.getCoverURL())) {
            Resource coverRes = book.getCoverImage();
            // The cover file is named after the book's file name plus ".png", so "novel.epub"
            // gives "novel.epub.png".
            String coverName = bookDB.getValueString(BookDB.FILE_NAME).concat(".png");
            String coverPath = FileManager.saveBitmap(coverRes, EbookApplication.getCoverDir(), coverName);
            bookDB.setValue(BookDB.COVER_URL, coverPath);
        }
        return bookDB;
    }
}
