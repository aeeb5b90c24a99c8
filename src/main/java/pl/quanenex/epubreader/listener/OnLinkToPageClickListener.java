/*
 * Callbacks for navigating by table-of-contents position, saved bookmark or in-book link.
 */
package pl.quanenex.epubreader.listener;

import pl.quanenex.epubreader.model.Bookmark;

public interface OnLinkToPageClickListener {

    void onTocItemClick(int position);

    void onBookmarkClick(Bookmark bookmark);

    void onInnerLinkClick(String link);
}
