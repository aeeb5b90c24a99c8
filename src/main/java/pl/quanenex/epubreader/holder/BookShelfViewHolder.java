/*
 * Drives one shelf row that holds a fixed set of book cells. create applies the chosen appearance,
 * then builds one BookItemViewHolder for each child of the items container, in child order, and
 * stores it as that child's tag. bind turns the row index into a run of consecutive book positions
 * and binds or hides each cell. The number of cells per row comes from the layout, not from code.
 * Rows and positions therefore line up only while every row layout has the same child count.
 */
package pl.quanenex.epubreader.holder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import pl.quanenex.epubreader.R;
import pl.quanenex.epubreader.model.BookDB;
import pl.quanenex.epubreader.utils.SharedPreferencesHelper;

public class BookShelfViewHolder {

    private int mCurrentAppearance;

    private View mShelfView;
    private View mShadowView;
    private View mBottomSeparatorView;
    private List<BookItemViewHolder> mHolders;
    private Context mContext;

    public BookShelfViewHolder(Context context) {
        mContext = context;
        mHolders = new ArrayList<BookItemViewHolder>();
    }

    public void create(View convertView, int currentAppearance, View.OnClickListener clickListener,
                       View.OnLongClickListener longClickListener) {
        mCurrentAppearance = currentAppearance;

        mShelfView = convertView.findViewById(R.id.my_shelf_bg);
        mShadowView = convertView.findViewById(R.id.shadow);
        mBottomSeparatorView = convertView.findViewById(R.id.line);
        setupStyle(mCurrentAppearance);
        // Clearing lets a holder be created again on another view without keeping the cells of the
        // old one.
        mHolders.clear();

        ViewGroup container = (ViewGroup) convertView.findViewById(R.id.book_items_container);

        for (int i = 0; i < container.getChildCount(); i++) {
            View bookItemView = container.getChildAt(i);
            BookItemViewHolder holder = new BookItemViewHolder(mContext, clickListener, longClickListener);
            holder.create(bookItemView);
            // The child view carries its own holder as its tag.
            bookItemView.setTag(holder);
            mHolders.add(holder);
        }
    }

    private void setupStyle(int currentAppearance) {

        // Only these two appearances change anything; any other value leaves the visibilities as the layout
        // set them.
        switch (currentAppearance) {
            // Appearance without the shelf background
            case SharedPreferencesHelper.SP_VALUE_NEW_APPEARANCE:
                mShelfView.setVisibility(View.INVISIBLE);
                mShadowView.setVisibility(View.GONE);
                mBottomSeparatorView.setVisibility(View.VISIBLE);
                break;
            // Appearance with the shelf background and shadow
            case SharedPreferencesHelper.SP_VALUE_TRADITIONAL_APPEARANCE:
                // A view's findViewById also matches its own id, so each of these calls returns
                // the same view that create looked up.
                mShelfView.findViewById(R.id.my_shelf_bg).setVisibility(View.VISIBLE);
                mShadowView.findViewById(R.id.shadow).setVisibility(View.VISIBLE);
                mBottomSeparatorView.findViewById(R.id.line).setVisibility(View.INVISIBLE);
                break;
        }
    }

    public void bind(int shelfPosition, List<BookDB> items, boolean[] selectedItems) {
        // The number of cells in this row is also the stride between rows.
        final int amountItemsOnShelf = mHolders.size();
        for (int i = 0; i < amountItemsOnShelf; i++) {
            // With 3 cells per row, row 2 covers positions 6, 7 and 8.
            final int bookPosition = shelfPosition * amountItemsOnShelf + i;

            BookItemViewHolder itemHolder = mHolders.get(i);
            BookDB item = getItemBy(items, bookPosition);
            if (item != null) {
                // selectedItems needs an entry for every bound position, so it must be at least as
                // long as the list.
                itemHolder.bind(item, selectedItems[bookPosition], bookPosition);
            } else {
                // With 7 books and 3 cells per row, row 2 binds position 6 and hides the cells for
                // positions 7 and 8.
                itemHolder.hideItem(bookPosition);
            }
        }
    }

    private BookDB getItemBy(List<BookDB> items, int position) {
        // Returns null instead of throwing for a position at or past the list size; only this
        // upper bound is checked.
        boolean indexOutOfList = position >= items.size();
        return indexOutOfList ? null : items.get(position);
    }

}
