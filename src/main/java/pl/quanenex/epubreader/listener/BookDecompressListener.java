package pl.quanenex.epubreader.listener;

import pl.quanenex.epubreader.model.BookDB;

/**
 * A listener for unzip and parse book.
 */
public interface BookDecompressListener {
    /**
     * Called with the book once unzipping and parsing are done.
     */
    void onDecompressFinished(BookDB book);
}
