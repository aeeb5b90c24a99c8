package pl.quanenex.epubreader.book;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.sf.jazzlib.ZipFile;

import nl.siegmann.epublib.domain.Book;
import nl.siegmann.epublib.domain.Resource;
import nl.siegmann.epublib.domain.SpineReference;
import nl.siegmann.epublib.domain.TOCReference;
import nl.siegmann.epublib.epub.EpubReader;
import nl.siegmann.epublib.service.MediatypeService;

import pl.quanenex.epubreader.EbookApplication;
import pl.quanenex.epubreader.R;
import pl.quanenex.epubreader.debug.MyLog;
import pl.quanenex.epubreader.utils.FileManager;

public final class BookUtils {
    public static final String TAG = BookUtils.class.getSimpleName();

    /**
     * Open book file
     *
     * @param file File to open
     * @return <code>null</code> if error occur
     */
    public static Book openBook(File file) {
        Book book = null;
        try {
            ZipFile zip = new ZipFile(file.getAbsolutePath());
            EpubReader epubReader = new EpubReader();
            // Lazy reading loads resource content on demand rather than all at once.
            book = epubReader.readEpubLazy(zip, "UTF-8");
        } catch (IOException e) {
            MyLog.e(TAG, e);
        }

        return book;
    }

    /**
     * The book's readable files in reading order (the linear spine items), one TOCReference each,
     * titled from the table of contents where an entry points at that file. A cover page the list
     * lacks comes first. Chapter numbers everywhere are indexes into this list.
     */
    public static List<TOCReference> getTocReferencesWithCover(Book book) {
        List<TOCReference> chapters = new ArrayList<TOCReference>();
        Resource cover = book.getCoverPage();
        boolean hasCover = false;
        for (SpineReference spineRef : book.getSpine().getSpineReferences()) {
            Resource resource = spineRef.getResource();
            if (resource == null || !spineRef.isLinear()) {
                continue;
            }
            if (cover != null && resource.getHref().equals(cover.getHref())) {
                hasCover = true;
            }
            chapters.add(new TOCReference(getTitle(book, resource), resource));
        }
        if (cover != null && !hasCover && MediatypeService.XHTML.equals(cover.getMediaType())) {
            chapters.add(0, new TOCReference(getTitle(book, cover), cover));
        }
        return chapters;
    }

    private static String getTitle(Book book, Resource resource) {
        String title = findTocTitle(book.getTableOfContents().getTocReferences(), resource.getHref());
        return title != null ? title : resource.getTitle();
    }

    private static String findTocTitle(List<TOCReference> refs, String href) {
        for (TOCReference ref : refs) {
            if (ref.getResource() != null && href.equals(ref.getResource().getHref())) {
                return ref.getTitle();
            }
            String title = ref.getChildren() == null ? null : findTocTitle(ref.getChildren(), href);
            if (title != null) {
                return title;
            }
        }
        return null;
    }

    /**
     * Copy static public resources from assets to given directory
     *
     * @param context
     * @param dest    Destination directory
     */
    public static void copyHtmlResourceFromAssets(Context context, String dest) {
        String from = context.getResources().getString(
                R.string.html_resource_folder);

        String[] files = context.getResources().getStringArray(
                R.array.html_resource_files);

        for (String file : files) {
            FileManager.copyFileFromAssets(context, from, file, dest);
        }

        //horizontal or vertical
        String scrollMode = context.getSharedPreferences(
                context.getString(R.string.preferences),
                Context.MODE_PRIVATE).getString(
                "scroll",
                "h");
        // A missing preference defaults to "h", so horizontal. Any stored value other than "h"
        // selects the vertical folder.
        String orientationMode;
        if (scrollMode.equals("h"))
            orientationMode = context.getString(R.string.folder_horizontal);
        else
            orientationMode = context.getString(R.string.folder_vertical);

        // The two strings are joined as they stand, with no separator added between them.
        from = from + orientationMode;
        files = context.getResources().getStringArray(
                R.array.all_html_resource_adapted);

        for (String file : files) {
            FileManager.copyFileFromAssets(context, from, file, dest);
        }

    }

    public static File getContentFolder(Context context, Book book, String extractedName) {
        String pathDir = BookUtils.getBookAbsolutePath(context, book, extractedName);
        return new File(pathDir);
    }

    /**
     * Return EPUB content folder location: the extracted book directory
     * joined with the top-level folder of the OPF file path (if any).
     */
    public static String getBookAbsolutePath(Context context, Book book, String extractedName) {
        String opsFolder = book.getOpfResource().getHref();

        // Only a separator after the first character counts. "OEBPS/content.opf" gives "OEBPS",
        // "a/b/content.opf" gives "a", and "content.opf" gives "".
        if (opsFolder.indexOf(File.separator) > 0) {
            opsFolder = opsFolder.substring(0,
                    opsFolder.indexOf(File.separator));
        } else {
            opsFolder = "";
        }

        // return base path
        return EbookApplication.getEpubUnzipDir().getAbsolutePath() + File.separator + extractedName + File.separator + opsFolder;
    }

    /**
     * Height is zeroed before the view becomes visible, so it doesn't show at full size first.
     * Each frame sets height to target times progress: a target of 200 at 0.5 gives 100, over 500
     * ms.
     */
    public static void expand(final View v, final float targetHeight) {
        // Start from zero height so it won't be visible
        v.getLayoutParams().height = 0;
        v.setVisibility(View.VISIBLE);

        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                v.getLayoutParams().height = (int) (targetHeight * interpolatedTime);
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                // Reports that the animation changes the view's size, so layout is redone on each
                // frame.
                return true;
            }
        };

        a.setDuration(500);
        v.startAnimation(a);
    }

    public static void collapse(final View v) {
        // Starts from the measured height. On the last frame the view is set GONE instead of
        // height 0, so its layout height stays at the previous frame's value.
        final int initialHeight = v.getMeasuredHeight();

        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if (interpolatedTime == 1) {
                    v.setVisibility(View.GONE);
                } else {
                    v.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                    v.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        a.setDuration(500);
        v.startAnimation(a);
    }

    /**
     * Takes chapters page counts and a page number and returns the index of the chapter containing the page,
     * or 0 if the page is beyond all chapters
     *
     * @param chapterPages
     * @param page
     * @return
     */
    public static int chapterForPage(int[] chapterPages, int page) {
        // page is 0-based. Each chapter's count is subtracted until the page falls inside one.
        // With counts {3,5}, page 4 gives chapter 1, and page 8 is past the end and gives 0.
        final int numChapters = chapterPages.length;
        for (int i = 0; i < numChapters; i++) {
            if (page < chapterPages[i])
                return i;
            page -= chapterPages[i];
        }
        return 0;
    }

    /**
     * Find the chapter number of a TOCReference item by resource URL String
     *
     * @param toc
     * @param url
     * @return
     */
    public static int getChapterNumberByUrl(List<TOCReference> toc, String url) {
        TOCReference itemTOC;
        String href = null;

        int size = toc.size();
        for (int i = 0; i < size; i++) {
            itemTOC = toc.get(i);
            // The fragment after "#" is dropped. Matching is by substring, so the first entry
            // whose href contains url wins: "1.html" matches both "ch1.html" and "ch11.html".
            href = itemTOC.getResource().getHref().split("#")[0];
            if (href.contains(url)) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Returns the 0-based page within its chapter. With counts {3,5}, page 4 gives 1. Past the
     * end, the remainder is returned: page 10 gives 2, while chapterForPage gives 0.
     */
    public static int pageInChapter(int[] chapterPages, int page) {
        final int numChapters = chapterPages.length;
        for (int i = 0; i < numChapters; i++) {
            if (page < chapterPages[i]) {
                return page;
            }
            page -= chapterPages[i];
        }
        return page;
    }

}
