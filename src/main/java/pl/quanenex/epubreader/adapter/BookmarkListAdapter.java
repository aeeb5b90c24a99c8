/*
 * List adapter for bookmarks whose row holders are all built with the same table-of-contents
 * references, bookmark-to-page map and font colour given at construction.
 */
package pl.quanenex.epubreader.adapter;

import android.content.Context;

import java.util.List;
import java.util.Map;

import pl.quanenex.epubreader.book.ExtendedTOCReference;
import pl.quanenex.epubreader.holder.BaseViewHolder;
import pl.quanenex.epubreader.holder.BookmarkViewHolder;
import pl.quanenex.epubreader.model.Bookmark;

public class BookmarkListAdapter extends RefreshableBaseListAdapter<Bookmark> {

    private List<ExtendedTOCReference> mRefs;
    private Map<String, Integer> mBookmarkPages;
    private int mFontColor;

    public BookmarkListAdapter(Context context,
                               List<Bookmark> data,
                               List<ExtendedTOCReference> refs,
                               Map<String, Integer> bookmarkPages,
                               int fontColor) {
        super(context, data);
        mRefs = refs;
        mBookmarkPages = bookmarkPages;
        mFontColor = fontColor;
    }

    @Override
    protected BaseViewHolder getViewHolder(int position) {
        // The constructor stores the passed list and map themselves, not copies, and each holder
        // created for a new row receives those same objects.
        return new BookmarkViewHolder(mContext, mRefs, mBookmarkPages, mFontColor);
    }

}
