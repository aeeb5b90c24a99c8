/*
 * Recolours the in-book reading menu for a Skin instead of filling a list row. create caches the
 * container, the title and the table-of-contents and bookmarks entries. bind(Skin) then sets the
 * background and text colours for that theme. The list-style bind ignores its position and
 * delegates to it. itemLayoutId returns 0, so no layout resource is named here and create works on
 * whatever view it is handed.
 */
package pl.quanenex.epubreader.holder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import pl.quanenex.epubreader.R;
import pl.quanenex.epubreader.styles.Skin;

public class ReadingMenuViewHolder extends BaseViewHolder<Skin> {

    private View mMenuContent;
    private TextView mTitle;
    private TextView mTableOfContents;
    private TextView mBookmarks;

    public ReadingMenuViewHolder(Context context) {
        super(context);
    }

    @Override
    public int itemLayoutId() {
        return 0;
    }

    @Override
    public void create(View convertView) {
        mMenuContent = convertView.findViewById(R.id.container);
        mTitle = (TextView) convertView.findViewById(R.id.menu_title);

        mTableOfContents = (TextView) convertView.findViewById(R.id.table_of_contents);
        mBookmarks = (TextView) convertView.findViewById(R.id.bookmark);
    }

    @Override
    public void bind(Skin item, int position) {
        bind(item);
    }

    public void bind(Skin theme) {
        // Switching on a null Skin throws; a Skin value other than these three leaves all colours
        // unchanged.
        switch (theme) {
            case DAY:
                mMenuContent.setBackgroundResource(R.color.dialog_white_color);
                mTitle.setTextColor(getColor(R.color.light_front));
                mTitle.setBackgroundResource(R.color.header_white_color_semi_transparent);
                mTableOfContents.setTextColor(getColor(R.color.light_front));
                mBookmarks.setTextColor(getColor(R.color.light_front));
                break;
            case SEPIA:
                mMenuContent.setBackgroundResource(R.color.dialog_sepia_color);
                mTitle.setTextColor(getColor(R.color.sepia_front));
                mTitle.setBackgroundResource(R.color.header_sepia_color_semi_transparent);
                // In SEPIA only the title takes the sepia text colour; the two entries keep the
                // DAY text colour.
                mTableOfContents.setTextColor(getColor(R.color.light_front));
                mBookmarks.setTextColor(getColor(R.color.light_front));
                break;
            case NIGHT:
                mMenuContent.setBackgroundResource(R.color.dialog_dark_color);
                // NIGHT is the only theme that uses one colour for the title and both entries.
                mTitle.setTextColor(getColor(R.color.dark_front));
                mTitle.setBackgroundResource(R.color.header_dark_color_semi_transparent);
                mTableOfContents.setTextColor(getColor(R.color.dark_front));
                mBookmarks.setTextColor(getColor(R.color.dark_front));
                break;
        }
    }

}
