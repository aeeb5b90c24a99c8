/*
 * Shelf adapter where each list row is one shelf holding several books. The row count is the book
 * count divided by books per row, and a BookShelfViewHolder binds each row using the shared
 * filtered list and selection array. The adapter also listens for clicks and long clicks on book
 * items. A long click starts edit mode, where clicks toggle entries in the selection array instead
 * of opening the book through the listener. Leaving edit mode clears every selection, both in the
 * visible rows and in the array.
 */
package pl.quanenex.epubreader.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.Arrays;
import java.util.List;

import pl.quanenex.epubreader.R;
import pl.quanenex.epubreader.holder.BookItemViewHolder;
import pl.quanenex.epubreader.holder.BookShelfViewHolder;
import pl.quanenex.epubreader.listener.OnMyShelfAdapterListener;
import pl.quanenex.epubreader.model.BookDB;
import pl.quanenex.epubreader.utils.ScreenMeasurer;
import pl.quanenex.epubreader.utils.SharedPreferencesHelper;

public class ShelfBooksAdapter extends ArrayAdapter<BookDB> implements View.OnClickListener, View.OnLongClickListener {
    public static final String TAG = ShelfBooksAdapter.class.getSimpleName();
    public static final int MY_SHELF_LIST_MODE = 12;
    public static final int MY_SHELF_GRID_MODE = 14;
    public int mAdapterMode = MY_SHELF_LIST_MODE;//tryb listy, kafle
    /**
     * Books per row: 1 by default, the books_in_row integer resource in grid mode, and 2 in list
     * mode when the tablet flag resource is 1.
     */
    public int mChildCountInView = 1;
    /**
     * Replaced by setMinElementSizeForGridView in grid mode; getCount uses it only with the
     * traditional appearance.
     */
    private int mMinimumShelfCountForGridMode = 2;//min ilosc polek
    private boolean mEditMode = false;
    private Context mContext;
    private LayoutInflater mInflater;
    private int mCurrentAppearance;
    /**
     * Indexed by book position in the filtered list, so it must be at least as long as that list
     * because clicks index it directly.
     */
    private boolean[] mSelectedBooks;
    private List<BookDB> mMyFilteredShelfBooks;
    private ListView mListView;
    private OnMyShelfAdapterListener mListener;
    private float mOneElementHeight;

    /**
     * This constructor leaves the book list, selection array, list view and listener null, so
     * getCount, clicks and setSelectedListItems depend on the full constructor or the setters.
     */
    public ShelfBooksAdapter(Context context) {
        super(context, 0);
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * In grid mode, recomputes the screen-filling shelf count and redraws; list mode is left
     * untouched.
     */
    public void refreshMinElementSizeAndListIfNeed() {
        if (mAdapterMode == MY_SHELF_GRID_MODE) {
            setMinElementSizeForGridView();
            notifyDataSetChanged();
        }
    }

    public ShelfBooksAdapter(Context context, int mode, int currentAppearance, List<BookDB> myFilteredShelfBooks, boolean[] selectedBooks, ListView listView) {
        this(context);
        mCurrentAppearance = currentAppearance;
        mSelectedBooks = selectedBooks;
        mMyFilteredShelfBooks = myFilteredShelfBooks;
        mListView = listView;
        mAdapterMode = mode;

        // The shelf height has to be read before setMinElementSizeForGridView runs, because that
        // method divides by it.
        if (mAdapterMode == MY_SHELF_GRID_MODE) {
            mChildCountInView = context.getResources().getInteger(R.integer.books_in_row);
            mOneElementHeight = context.getResources().getDimension(R.dimen.my_shelf_list_height);
            setMinElementSizeForGridView();
        } else if (mode == ShelfBooksAdapter.MY_SHELF_LIST_MODE && context.getResources().getInteger(R.integer.is_sw720_tablet) == 1) {
            mChildCountInView = 2;
        }
    }

    /**
     * Shelves that fit the screen. Both heights are in pixels: for example, 1280 px over 320 px
     * per shelf gives floor(4.0) = 4.
     */
    public void setMinElementSizeForGridView() {
        ScreenMeasurer measurer = new ScreenMeasurer(getContext());
        mMinimumShelfCountForGridMode = (int) Math.floor((double) measurer.screenHeightInPixel / mOneElementHeight);
    }

    public int getAdapterMode() {
        return mAdapterMode;
    }

    /**
     * Rows needed. For example, 7 books at 3 per row gives ceil(2.33) = 3. In grid mode with
     * the traditional appearance, the count is raised to at least 2 and to the screen-filling minimum,
     * so extra empty shelves are drawn.
     */
    @Override
    public int getCount() {
        double count = (double) mMyFilteredShelfBooks.size() / mChildCountInView;

        if (mAdapterMode == MY_SHELF_GRID_MODE && mCurrentAppearance == SharedPreferencesHelper.SP_VALUE_TRADITIONAL_APPEARANCE) {
            count = Math.max(Math.max(2, mMinimumShelfCountForGridMode), count);
        }
        return (int) Math.ceil(count);
    }

    @Override
    public BookDB getItem(int position) {
        // Positions past the last book give null instead of throwing, since getCount counts rows
        // and may add empty shelves, so it can exceed the book count.
        return position > mMyFilteredShelfBooks.size() - 1 ? null : mMyFilteredShelfBooks.get(position);
    }

    public void setSelectedListItems(boolean select) {
        // Only rows attached to the list view are updated here; rows bound later receive the
        // filled array through holder.bind.
        int count = mListView.getChildCount();
        for (int i = 0; i < count; i++) {
            View v = mListView.getChildAt(i);
            setSelectedAllChildForListItem(v, select);
        }
        Arrays.fill(mSelectedBooks, select);
    }

    private void setSelectedAllChildForListItem(View view, boolean select) {
        ViewGroup childsContainer = (ViewGroup) view.findViewById(R.id.book_items_container);
        for (int i = 0; i < mChildCountInView; i++) {
            View child = childsContainer.getChildAt(i);
            BookItemViewHolder holder = (BookItemViewHolder) child.getTag();
            holder.checkedItem(select);
        }
    }

    @Override
    public void onClick(View v) {
        // The book's position in the filtered list is read from a separate tag key, while the
        // default tag holds the item holder.
        int position = (Integer) v.getTag(R.id.tag_book_position);
        BookItemViewHolder holder = (BookItemViewHolder) v.getTag();
        if (mEditMode) {
            // In edit mode the stored flag is flipped and the new state is copied to the view and
            // the holder's check mark.
            boolean isSelected = !mSelectedBooks[position];
            v.setSelected(isSelected);
            mSelectedBooks[position] = isSelected;
            holder.checkedItem(isSelected);
        } else {
            BookDB book = mMyFilteredShelfBooks.get(position);
            mListener.onClickBookItem(book);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // A long click only starts edit mode: it selects the pressed book, notifies the listener
        // and sets the flag; while already in edit mode it just consumes the event. Returning true
        // keeps the same press from also being delivered as a click.
        if (!mEditMode) {
            int position = (Integer) v.getTag(R.id.tag_book_position);
            mSelectedBooks[position] = true;
            BookItemViewHolder holder = (BookItemViewHolder) v.getTag();
            holder.checkedItem(true);
            mListener.onLongClickListenerInListView();
            mEditMode = true;
        }
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        BookShelfViewHolder holder;
        // The layout is chosen by mode, then the shelf holder binds this row position with the
        // whole filtered list and selection array.
        switch (mAdapterMode) {
            case MY_SHELF_LIST_MODE:
                view = inflateShelfBooks(R.layout.shelf_list_row_layout, convertView, parent);
                holder = (BookShelfViewHolder) view.getTag();
                break;
            case MY_SHELF_GRID_MODE:
                view = inflateShelfBooks(R.layout.shelf_grid_row_layout, convertView, parent);
                holder = (BookShelfViewHolder) view.getTag();
                break;
            default:
                throw new RuntimeException("not specify inflater view for adapter mode: " + mAdapterMode);
        }
        holder.bind(position, mMyFilteredShelfBooks, mSelectedBooks);

        return view;
    }


    private View inflateShelfBooks(int resource, View convertView, ViewGroup parent) {
        // Holders are created only for new views, and the adapter is passed in as both the click
        // listener and the long-click listener.
        if (convertView == null) {
            BookShelfViewHolder holder = new BookShelfViewHolder(mContext);
            convertView = mInflater.inflate(resource, parent, false);
            holder.create(convertView, mCurrentAppearance, this, this);
            convertView.setTag(holder);
        }
        return convertView;
    }

    public void setShelfAdapterListener(OnMyShelfAdapterListener listener) {
        mListener = listener;
    }

    public void setEditMode(boolean editMode) {
        // Turning edit mode off clears all selections first; turning it on changes only the flag.
        if (!editMode) {
            setSelectedListItems(false);
        }
        this.mEditMode = editMode;
    }

    public void setSelectedBooks(boolean[] selectedBooks) {
        mSelectedBooks = selectedBooks;
    }
}
