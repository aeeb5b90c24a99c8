/*
 * Serializable holder that pairs an epublib TOCReference with its nesting level, chapter index and
 * starting page.
 */
package pl.quanenex.epubreader.book;

import java.io.Serializable;

import nl.siegmann.epublib.domain.TOCReference;

/**
 * Class which represents TOCReference with extended information like startingPage and isSubChapter
 */
public class ExtendedTOCReference implements Serializable {

    public TOCReference ref;
    public int startingPage = 0;
    public int chapterNumber = 0;
    public int chapterLevel = 0;

    public ExtendedTOCReference(TOCReference ref, int chapterLevel, int startingPage, int chapterNumber) {
        super();
        this.ref = ref;
        this.chapterLevel = chapterLevel;
        this.startingPage = startingPage;
        this.chapterNumber = chapterNumber;
    }

    public TOCReference getTocReference() {
        return ref;
    }

    /**
     * Level 0 marks a top-level entry; any higher level counts as a sub-chapter.
     */
    public boolean isSubChapter() {
        return chapterLevel > 0;
    }

    public void setStartingPage(int startingPage) {
        this.startingPage = startingPage;
    }

    public int getStartingPage() {
        return startingPage;
    }

    /**
     * Subtracts one from startingPage, so a starting page of 1 gives index 0, and the default of 0
     * gives -1.
     */
    public int getPageIndex() {
        return startingPage - 1;
    }

    @Override
    public String toString() {
        return "chapter: " + chapterNumber + " title: " + ref.getTitle() + " StartingPage: " + startingPage + " ";
    }
}
