package pl.quanenex.epubreader.listener;

import pl.quanenex.epubreader.model.BookDB;

/**
 * Listener for clicks and long clicks on books in the shelf list.
 */
public interface OnMyShelfAdapterListener {
    void onClickBookItem(BookDB book);

    /**
     * Signals a long click on the list, with no particular book attached.
     */
    void onLongClickListenerInListView();
}
