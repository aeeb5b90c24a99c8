package pl.quanenex.epubreader.listener;

/**
 * A listener to trigger event the find keyword.
 */
public interface SearchListener {
    void onSearchBy(String key);

    /**
     * Called when the user abandons the search.
     */
    void onCancelSearching();
}
