package pl.quanenex.epubreader.listener;

import pl.quanenex.epubreader.model.BookDB;

/**
 * A listener for the result of making a book.
 */
public interface BookMakerListener {
    void onMakeBookSuccess(BookDB book);

    /**
     * Called instead of onMakeBookSuccess when making the book throws.
     */
    void onMakeBookFailed(Exception e);
}
