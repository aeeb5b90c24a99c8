/*
 * Receives selection changes, error messages, selection mode start and end, and a content width.
 * Selection text, range paths, offsets and rect all arrive as strings.
 */
package pl.quanenex.webviewselection;

public interface TextSelectionJavascriptInterfaceListener {
    void tsjiSelectionChanged(String sel, String range_start_path, String range_start_offset, String range_end_path, String range_end_offset, String rect);
    void tsjiJSError(String error);
    void tsjiStartSelectionMode();
    void tsjiEndSelectionMode();
    void tsjiSetContentWidth(float width);
}
