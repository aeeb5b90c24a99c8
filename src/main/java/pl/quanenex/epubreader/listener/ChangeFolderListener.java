package pl.quanenex.epubreader.listener;

/**
 * A listener to trigger an event the change folder.
 */
public interface ChangeFolderListener {
    /**
     * Called after the book folder has changed, so views can refresh.
     */
    void onChangedBookFolder();
}
