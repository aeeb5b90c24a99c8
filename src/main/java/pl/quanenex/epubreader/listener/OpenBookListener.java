package pl.quanenex.epubreader.listener;

import nl.siegmann.epublib.domain.Book;

import pl.quanenex.epubreader.activity.state.BookState;

/**
 * A listener for an opened book.
 */
public interface OpenBookListener {
    /**
     * Delivers the parsed book along with its saved reading state.
     */
    void onOpenedBook(Book book, BookState bookState);

    /**
     * Tells that the book file could not be opened or parsed.
     */
    void onOpenBookFailed(Exception exception);
}
