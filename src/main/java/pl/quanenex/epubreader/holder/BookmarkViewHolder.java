/*
 * Shows one bookmark row with its chapter title and, when known, its page number. The chapter
 * title is looked up in the TOC references passed to the constructor. The page number comes from a
 * map keyed by bookmark id, which the caller also supplies. create applies the caller's text
 * colour to both text views once, so bind only sets text and visibility.
 */
package pl.quanenex.epubreader.holder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import pl.quanenex.epubreader.R;
import pl.quanenex.epubreader.book.ExtendedTOCReference;
import pl.quanenex.epubreader.model.Bookmark;

public class BookmarkViewHolder extends BaseViewHolder<Bookmark> {
    private List<ExtendedTOCReference> mRefs;
    private Map<String, Integer> mBookmarkPages;

    private TextView mTvChapterName;
    private TextView mTvPage;
    private int mFontColor;

    public BookmarkViewHolder(Context context, List<ExtendedTOCReference> refs, Map<String, Integer> bookmarkPages,
                              int fontColor) {
        super(context);
        mRefs = refs;
        mBookmarkPages = bookmarkPages;
        mFontColor = fontColor;
    }

    public String getChapterName(int chapterNumber) {
        // The title of the entry that starts at this chapter. Without one, a chapter index past the
        // last TOC entry is clamped to the last chapter; an empty list or a negative index throws.
        for (ExtendedTOCReference ref : mRefs) {
            if (ref.chapterNumber == chapterNumber) {
                return ref.getTocReference().getTitle();
            }
        }
        // With 5 references and no match for chapter 9, the title at index 4 is used.
        return mRefs.get(Math.min(chapterNumber, mRefs.size() - 1)).getTocReference().getTitle();
    }

    @Override
    public int itemLayoutId() {
        return R.layout.list_item;
    }

    @Override
    public void create(View convertView) {
        mTvChapterName = (TextView) convertView.findViewById(R.id.item_text);
        mTvChapterName.setTextColor(mFontColor);

        mTvPage = (TextView) convertView.findViewById(R.id.item_text_page);
        mTvPage.setTextColor(mFontColor);
    }

    @Override
    public void bind(Bookmark item, int position) {
        // The chapter spine index is stored as an untyped value and unboxed here; a null value
        // would throw on unboxing.
        int chapterNumber = (Integer) item.getValue(Bookmark.CHAPTER_SPINE_INDEX);
        mTvChapterName.setText(getChapterName(chapterNumber));

        // Bookmarks with no entry in the map hide the page view.
        Integer pageNum = mBookmarkPages.get(item.getId());
        if (pageNum != null) {
            // The stored value is shown plus one, so a stored 0 displays as "1".
            pageNum += 1;
            mTvPage.setText("" + pageNum);
            mTvPage.setVisibility(View.VISIBLE);
        } else {
            mTvPage.setVisibility(View.GONE);
        }
    }
}
