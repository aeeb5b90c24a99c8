/*
 * Rewrites the HTML files of an unzipped EPUB in place so that they load the reader's own
 * stylesheets and scripts. prepareBook runs three passes in order. First, spine files that lack an
 * encoding declaration get a UTF-8 XML prolog. Second, every table-of-contents file gets a chapter
 * or cover header spliced in as raw text. Third, spine files whose href mentions "footnote" get a
 * note header. Every path is resolved through fileInBook, so only files inside the book directory
 * are touched. A separate Jsoup-based routine rebuilds a head element node by node instead of
 * inserting text.
 */
package pl.quanenex.epubreader.utils;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Locale;

import nl.siegmann.epublib.domain.Book;
import nl.siegmann.epublib.domain.SpineReference;
import nl.siegmann.epublib.domain.TOCReference;

import org.apache.commons.lang3.StringUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

import pl.quanenex.epubreader.EbookApplication;
import pl.quanenex.epubreader.R;
import pl.quanenex.epubreader.book.BookUtils;

/**
 * Utils class for preparing the book's HTML files
 */
public class HtmlUtils {
    /**
     * The %s is filled with an absolute path under the EPUB CSS directory; the trailing space
     * keeps concatenated tags apart.
     */
    private static final String JS_SCRIPT_IMPORT_FORMAT = "<script src=\"%s\" type=\"text/javascript\"></script> ";

    private static final String CSS_IMPORT_FORMAT = "<link href=\"%s\" rel=\"stylesheet\" type=\"text/css\" /> ";

    /**
     * Every header built in this class starts with this viewport tag, before any link or script
     * tags.
     */
    private static final String META_NAME = "<meta name=\"viewport\" content=\"target-densitydpi=device-dpi, initial-scale=1, maximum-scale=1, user-scalable=no\" /> ";

    private static final String PROLOG = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";

    /**
     * Shared resource names come first, then the chapter-specific ones, and that order carries
     * into the head, so later stylesheets override earlier ones.
     */
    private static String[] createChapterImports(Context context) {
        String[] resource = context.getResources().getStringArray(R.array.html_resource_files);
        String[] resourceAdapted = context.getResources().getStringArray(R.array.html_resource_adapted);
        return concat(resource, resourceAdapted);
    }

    /**
     * Same shared names as the chapter list, but followed by the cover-specific array.
     */
    private static String[] createCoverImports(Context context) {
        String[] resource = context.getResources().getStringArray(R.array.html_resource_files);
        String[] resourceAdapted = context.getResources().getStringArray(R.array.html_resource_cover_adapted);
        return concat(resource, resourceAdapted);
    }

    private static String[] createFootnoteImports() {

        return new String[]{"noteStyle.css"};
    }

    /**
     * Titles are removed from the whole document, not only from this head, and the head's existing
     * meta tags are dropped before a new meta is appended. Names containing neither ".css" nor
     * ".js" are skipped. An IOException is only printed.
     */
    private static void prepareHead(File htmlFile, String[] imports) {
        try {
            String resourcesDir = EbookApplication.getEpubCssDir().toString();

            Document doc = Jsoup.parse(htmlFile, "UTF-8");
            for (Element e : doc.select("head")) {
                // remove title
                removeTitle(doc);
                removeMeta(e);
                e.appendChild(createMeta(doc));
                for (String href : imports) {
                    if (href.contains(".css")) {
                        e.appendChild(createCssImport(doc, resourcesDir + "/" + href));
                    } else if (href.contains(".js")) {
                        e.appendChild(createJsImport(doc, resourcesDir + "/" + href));
                    }
                }
            }
            // collapse whitespace
            FileManager.writeData(doc.toString().replaceAll("\\s+", " "), htmlFile);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Adding ids to images
     *
     * @param htmlFile to parse
     */
    private static void prepareImages(File htmlFile) {
        try {
            Document doc = Jsoup.parse(htmlFile, "UTF-8");
            int counter = 0;
            for (Element e : doc.select("img")) {
                if (!e.hasAttr("id")) {
                    e.attr("id", "orginal_" + counter);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void prepareBook(Context context, Book book, String bookLocation) {
        addResourcesToHead(context, book, bookLocation);
    }

    /**
     * Calling this again on the same unzipped book inserts the headers a second time, because no
     * pass checks for an existing header.
     */
    public static void addResourcesToHead(Context context, Book book, String bookLocation) {
        // The prolog pass runs first, so the header passes below read files that already carry it.
        addEncodingNodeIfNeed(book, bookLocation);

        // Both headers are built once and the same builders are reused for every file.
        StringBuilder headerToAdd = prepareResourcesHeader(context, createChapterImports(context));
        StringBuilder coverHeaderToAdd = prepareResourcesHeader(context, createCoverImports(context));

        addHeadersToTableOfContent(book, bookLocation, headerToAdd, coverHeaderToAdd);

        // notes
        StringBuilder addToHead = new StringBuilder(META_NAME);
        // css
        String resourcesDir = EbookApplication.getEpubCssDir().toString();
        // The note header holds only the viewport meta and one stylesheet; it has no scripts.
        String href = resourcesDir + "/noteStyle.css";
        addToHead.append(String.format(Locale.US, CSS_IMPORT_FORMAT, href));
        addHeadersToNotes(book, bookLocation, addToHead);
    }

    /**
     * The result holds a followed by b. For example, lengths 3 and 2 give 5 slots, with b at
     * indices 3 and 4.
     */
    private static String[] concat(String[] a, String[] b) {
        int aLen = a.length;
        int bLen = b.length;
        String[] result = new String[aLen + bLen];
        System.arraycopy(a, 0, result, 0, aLen);
        System.arraycopy(b, 0, result, aLen, bLen);

        return result;
    }

    /**
     * Builds the meta, css link and script declarations for an HTML head
     */
    private static StringBuilder prepareResourcesHeader(Context context, String[] resource) {
        String resourcesDir = EbookApplication.getEpubCssDir().toString();
        StringBuilder headerToAdd = new StringBuilder(META_NAME);
        for (int i = 0, resourceLength = resource.length; i < resourceLength; i++) {
            String href = resourcesDir + "/" + resource[i];
            if (resource[i].contains(".css")) {
                headerToAdd.append(String.format(Locale.US, CSS_IMPORT_FORMAT, href));
            } else if (resource[i].contains(".js")) {
                headerToAdd.append(String.format(Locale.US, JS_SCRIPT_IMPORT_FORMAT, href));
            }
        }

        return headerToAdd;
    }

    private static void addHeadersToNotes(Book book, String bookLocation, StringBuilder addToHead) {
        List<SpineReference> toc = book.getSpine().getSpineReferences();
        // This walks the spine, not the table of contents, and the "footnote" match is
        // case-sensitive. A file that is in both lists receives both headers.
        for (SpineReference tocRef : toc) {
            if (tocRef.getResource().getHref().contains("footnote")) {
                // The fragment is dropped, so "text/ch1.xhtml#n3" resolves to "text/ch1.xhtml"
                // under the book directory.
                String fileLocation = bookLocation + "/" + tocRef.getResource().getHref().split("#")[0];

                File f = fileInBook(bookLocation, fileLocation);
                if (f == null) {
                    continue;
                }

                StringBuilder html = FileManager.readSavedData(f);

                // If the file has neither "</head>" nor "<body", headEnd returns -1 and insert
                // throws StringIndexOutOfBoundsException.
                html.insert(headEnd(html), addToHead);

                // Only the first self-closed title is expanded; 8 is the length of "<title/>". A
                // match at offset 0 is left as it is.
                int index = html.indexOf("<title/>");
                if (index > 0)
                    html.replace(index, index + 8, "<title></title>");

                FileManager.writeData(html.toString(), f);
            }
        }
    }


    private static void addHeadersToTableOfContent(Book book, String bookLocation, StringBuilder defaultAddToHead, StringBuilder coverAddToHead) {
        List<TOCReference> toc = BookUtils.getTocReferencesWithCover(book);
        for (TOCReference tocRef : toc) {
            String fileLocation = bookLocation + "/" + tocRef.getResource().getHref().split("#")[0];

            File f = fileInBook(bookLocation, fileLocation);
            if (f == null) {
                continue;
            }

            StringBuilder html = FileManager.readSavedData(f);

            // The "cover" test covers the whole path, book directory included, and ignores case.
            StringBuilder builder = StringUtils.containsIgnoreCase(fileLocation, "cover")
                    ? coverAddToHead : defaultAddToHead;

            html.insert(headEnd(html), builder);

            int index = html.indexOf("<title/>");
            if (index > 0)
                html.replace(index, index + 8, "<title></title>");

            FileManager.writeData(html.toString(), f);
        }
    }

    /**
     * Adds a UTF-8 XML prolog to every spine file that has no encoding declaration.
     *
     * @param book         object
     * @param bookLocation place in the system resources were unzipped
     */
    private static void addEncodingNodeIfNeed(Book book, String bookLocation) {
        List<SpineReference> spines = book.getSpine().getSpineReferences();
        for (SpineReference spineRef : spines) {
            String fileLocation = bookLocation + "/" + spineRef.getResource().getHref().split("#")[0];

            File f = fileInBook(bookLocation, fileLocation);
            if (f == null) {
                continue;
            }

            StringBuilder html = FileManager.readSavedData(f);
            // Any "encoding=" anywhere in the file counts as declared; otherwise the prolog is put
            // at offset 0, ahead of all content, in place of a declaration without encoding.
            if (!html.toString().contains("encoding=")) {
                // When the file opens with a declaration, the end offset is just past its "?>".
                // For example, "<?xml version="1.0"?>" has "?>" at 19, so characters 0 to 20 are
                // replaced. Otherwise the end is 0 and PROLOG is only prepended.
                html.replace(0, html.indexOf("<?xml") == 0 ? html.indexOf("?>") + 2 : 0, PROLOG);
                FileManager.writeData(html.toString(), f);
            }
        }
    }

    /**
     * Where a header goes: before the closing head tag, or before the body in a file without one.
     */
    private static int headEnd(StringBuilder html) {
        // Returns -1 when neither tag exists.
        int index = html.indexOf("</head>");
        return index >= 0 ? index : html.indexOf("<body");
    }

    /**
     * Canonical paths resolve ".." segments and symlinks, and the separator-ended prefix stops
     * "/x/book2/a" from matching "/x/book". The book directory itself is rejected. On an
     * IOException the method returns null, and callers skip the file.
     */
    private static File fileInBook(String bookLocation, String fileLocation) {
        try {
            String base = new File(bookLocation).getCanonicalPath();
            File f = new File(fileLocation).getCanonicalFile();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return f.getPath().startsWith(prefix) ? f : null;
        } catch (IOException e) {
            return null;
        }
    }

    public static void removeMeta(Element headElement) {
        for (Element e : headElement.getElementsByTag("meta")) {
            e.remove();
        }
    }

    public static void removeTitle(Document doc) {
        for (Element e : doc.select("title")) {
            e.remove();
        }
    }

    private static Element createJsImport(Document doc, String src) {
        Element element = doc.createElement("script");
        element.attr("src", src);
        element.attr("type", "text/javascript");

        return element;
    }

    private static Element createCssImport(Document doc, String src) {
        Element element = doc.createElement("link");
        element.attr("href", src);
        element.attr("rel", "stylesheet");
        element.attr("type", "text/css");

        return element;
    }

    /**
     * Both the viewport content and a charset attribute are set on this single meta element.
     */
    private static Element createMeta(Document doc) {
        Element element = doc.createElement("meta");
        element.attr("name", "viewport");
        element.attr("content", "target-densitydpi=device-dpi");
        element.attr("charset", "UTF-8");

        return element;
    }
}
