/*
 * Keeps one search phrase and returns the books whose author or title contain it, ignoring case.
 */
package pl.quanenex.epubreader.fragments.logic;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import pl.quanenex.epubreader.model.BookDB;

public class BooksFilter {

    private String mPhrase;

    public BooksFilter() {
        reset();
    }

    public void reset() {
        mPhrase = "";
    }

    public void actualizeFilterPhrase(String phrase) {
        mPhrase = phrase;
    }

    public List<BookDB> filter(List<BookDB> books) {
        return filterBy(books, mPhrase);
    }

    private List<BookDB> filterBy(List<BookDB> books, String phrase) {
        List<BookDB> filteredBooks = new ArrayList<>();
        // TextUtils.isEmpty also accepts null, so a null or empty phrase returns a copy of all
        // books; the input list itself is never modified.
        if (TextUtils.isEmpty(phrase)) {
            filteredBooks.addAll(books);
        } else {
            for (BookDB book : books) {
                String author = book.getAuthor();
                String title = book.getTitle();
                if (containsIgnoreCase(author, phrase) || containsIgnoreCase(title, phrase)) {
                    filteredBooks.add(book);
                }
            }
        }
        return filteredBooks;
    }

    private boolean containsIgnoreCase(String text, String phrase) {
        // Both sides are lowercased with Locale.US, so the phrase "TOL" matches the author
        // "Tolkien"; a null author or title never matches.
        return text != null && phrase != null && text.toLowerCase(Locale.US).contains(phrase.toLowerCase(Locale.US));
    }
}
