/*
 * Fills one table-of-contents row with a chapter title and an optional page number. Sub-chapters
 * are indented and italic, top-level chapters are unindented and bold. The page view shows only
 * for a positive chapter offset.
 */
package pl.quanenex.epubreader.holder;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import pl.quanenex.epubreader.R;
import pl.quanenex.epubreader.model.Chapter;
import pl.quanenex.epubreader.utils.ScreenMeasurer;

public class TocViewHolder extends BaseViewHolder<Chapter> {

    private TextView mTvTitle;
    private TextView mTvPage;
    private int mFontColor;

    public TocViewHolder(Context context, int fontColor) {
        super(context);
        mFontColor = fontColor;
    }

    @Override
    public int itemLayoutId() {
        return R.layout.list_item;
    }

    @Override
    public void create(View convertView) {
        mTvTitle = (TextView) convertView.findViewById(R.id.item_text);
        // The caller's text colour is applied once here, so bind only changes text, padding, style
        // and visibility.
        mTvTitle.setTextColor(mFontColor);

        mTvPage = (TextView) convertView.findViewById(R.id.item_text_page);
        mTvPage.setTextColor(mFontColor);
    }

    @Override
    public void bind(Chapter item, int position) {
        mTvTitle.setText(item.getTitle());

        if (item.isSubChapter()) {
            ScreenMeasurer screen = new ScreenMeasurer(mContext);

            // The indent is 20 times the screen density, so at density 2.0 the title starts 40
            // pixels in.
            mTvTitle.setPadding((int) (20 * screen.screenDensity), 0, 0, 0);
            mTvTitle.setTypeface(mTvTitle.getTypeface(), Typeface.ITALIC);
        } else {
            // Both branches set the padding, so a recycled row never keeps the indent of the
            // chapter it showed before.
            mTvTitle.setPadding(0, 0, 0, 0);
            mTvTitle.setTypeface(mTvTitle.getTypeface(), Typeface.BOLD);
        }

        int page = item.getChapterOffset();
        // An offset of 0 or below hides the page view instead of showing "0".
        if (page > 0) {
            mTvPage.setVisibility(View.VISIBLE);
            mTvPage.setText("" + page);
        } else {
            mTvPage.setVisibility(View.GONE);
        }
    }

}
