/*
 * Comparators for sorting BookDB lists by author, last-read time, title or reading progress. The
 * first three share compareBooks, which puts null books before non-null ones and returns
 * Integer.MAX_VALUE when both are present; only then is the field compared. ProgressComparator
 * instead orders by each book's progress and puts null progress first.
 */
package pl.quanenex.epubreader.model;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

public class BookComparison {

    public static class AuthorComparator implements Comparator<BookDB> {

        @Override
        public int compare(BookDB book1, BookDB book2) {
            int compareBooks;
            // Any result other than the Integer.MAX_VALUE sentinel means at least one book was
            // null, and that result settles the order.
            if ((compareBooks = compareBooks(book1, book2)) != Integer.MAX_VALUE) {
                return compareBooks;
            }

            // Both authors are lowercased under the Polish locale and then compared with a Polish
            // collator, so case never decides the order and letters sort by Polish rules rather
            // than by char code.
            Collator col = Collator.getInstance(new Locale("pl", "PL"));
            return col.compare(book1.getAuthor().toLowerCase(new Locale("pl", "PL")),
                    book2.getAuthor().toLowerCase(new Locale("pl", "PL")));
        }
    }

    public static class LastReadComparator implements Comparator<BookDB> {
        @Override
        public int compare(BookDB book1, BookDB book2) {
            int compareBooks;
            if ((compareBooks = compareBooks(book1, book2)) != Integer.MAX_VALUE) {
                return compareBooks;
            }

            // The arguments are swapped, so larger last-read times come first.
            return book2.getLastReadTime().compareTo(book1.getLastReadTime());
        }
    }

    public static class TitleComparator implements Comparator<BookDB> {
        @Override
        public int compare(BookDB lhs, BookDB rhs) {
            int compareBooks;
            // For example, [null, B, A] sorts to [null, A, B].
            if ((compareBooks = compareBooks(lhs, rhs)) != Integer.MAX_VALUE) {
                return compareBooks;
            }

            Collator col = Collator.getInstance(new Locale("pl", "PL"));
            return col.compare(lhs.getTitle().toLowerCase(new Locale("pl", "PL")),
                    rhs.getTitle().toLowerCase(new Locale("pl", "PL")));
        }
    }

    public static class ProgressComparator implements Comparator<BookDB> {

        @Override
        public int compare(BookDB lhs, BookDB rhs) {

            ReadingProgress readingProgressLHS = lhs.getReadingProgress();
            ReadingProgress readingProgressRHS = rhs.getReadingProgress();

            if (readingProgressLHS == null && readingProgressRHS == null) {
                return 0;
            }

            // A book without progress sorts before one with progress; when both have progress,
            // ReadingProgress's own compareTo decides.
            if (readingProgressLHS == null) {
                return -1;
            }

            if (readingProgressRHS == null) {
                return 1;
            }

            return readingProgressLHS.compareTo(readingProgressRHS);
        }
    }

    /**
     * Orders null books first; returns Integer.MAX_VALUE when both books are non-null.
     */
    private static Integer compareBooks(BookDB book1, BookDB book2) {
        if (book1 == null && book2 == null) {
            return 0;
        }

        if (book1 == null) {
            return -1;
        }

        if (book2 == null) {
            return 1;
        }

        return Integer.MAX_VALUE;
    }
}
