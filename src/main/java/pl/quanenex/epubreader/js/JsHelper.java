/*
 * Builds javascript: URL strings for a WebView to load, each calling one function in the page
 * script. Integers and booleans are concatenated as bare literals, while strings from callers go
 * through escapeJsString before being placed between single quotes.
 */
package pl.quanenex.epubreader.js;

public final class JsHelper {

    private static final String JS_PREFIX = "javascript:";

    private JsHelper() {
    }

    public static String getPageByOffset(int offset) {
        return JS_PREFIX + "getPageByOffset(" + offset + ");";
    }

    public static String jumpTo(String hash) {
        // This variant passes 0 as an extra first argument ahead of the anchor, while
        // jumpToVertical passes the anchor alone.
        return JS_PREFIX + "jumpTo(" + 0 + ",'" + escapeJsString(hash) + "');";
    }

    public static String jumpToVertical(String hash) {
        return JS_PREFIX + "jumpTo('" + escapeJsString(hash) + "');";
    }

    public static String goToPage(int page) {
        return JS_PREFIX + "goToPage(" + page + ");";
    }

    public static String goToOffset(int offset) {
        // Checks typeof before calling, so on a page whose script has not yet defined the function
        // it logs the document readyState instead of throwing.
        return JS_PREFIX + "if(typeof getPageByOffset == 'function'){getPageByOffset("
                + offset + ");}else{console.log('brak takiej funkcji. ready: '"
                + " + document.readyState);}";
    }

    public static String setScreenDimensions(int width, int height) {
        return String.format(JS_PREFIX
                + "if(setScreenDimensions){setScreenDimensions(%s,%s);}", width, height);
    }

    public static String reloadCss(String imageId, int page, int columns, int screenWidth,
                                   int screenHeight, int columnHeight, int cssWidth) {
        return String.format(JS_PREFIX
                + "reloadCss('%s',%s,%s,%s,%s,%s,%s);", escapeJsString(imageId), page, columns,
                screenWidth, screenHeight, columnHeight, cssWidth);
    }

    public static String getOffsets() {
        return JS_PREFIX + "getOffsets();";
    }

    public static String changeStyles(String color, String font, int fontSize, int colWidth, int height,
                                      boolean tablet, boolean onlyColors) {
        // Font size, column width and height are quoted, so the script receives them as strings;
        // the two booleans stay unquoted and arrive as true or false.
        return String.format(JS_PREFIX + "changeStyles('%s','%s', '%s', '%s', '%s', %s, %s);",
                escapeJsString(color), escapeJsString(font), fontSize, colWidth, height, tablet,
                onlyColors);
    }

    public static String getBookmarkPages(String bookmark) {
        return String.format(JS_PREFIX + "getBookmarkPages('%s');", escapeJsString(bookmark));
    }

    public static String prepareChapter() {
        return JS_PREFIX + "prepareChapter();";
    }

    public static String scrollToBegin() {
        return JS_PREFIX + "scrollToBegin();";
    }

    public static String scrollToEnd() {
        return JS_PREFIX + "scrollToEnd();";
    }

    /**
     * Encodes a value for use inside a quoted JavaScript string literal of a javascript: URL.
     */
    private static String escapeJsString(String value) {
        // Inside the caller's quotes this becomes the four-letter string null, not JavaScript
        // null.
        if (value == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
                    || c == '-' || c == '_' || c == '.' || c == ':' || c == '/' || c == '#'
                    || c == ' ' || c == ',') {
                sb.append(c);
            } else {
                sb.append(String.format("\\u%04x", (int) c));
            }
        }
        return sb.toString();
    }

}
