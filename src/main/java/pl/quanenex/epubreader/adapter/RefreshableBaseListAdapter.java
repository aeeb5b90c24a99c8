/*
 * Base list adapter that keeps its rows in a replaceable list and leaves row layout and binding to
 * view holders from getViewHolder. getView inflates a holder's layout once per view and keeps the
 * holder in the view's tag, so recycled views are only rebound. Each mutator changes or swaps the
 * list and then calls notifyDataSetChanged.
 */
package pl.quanenex.epubreader.adapter;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import pl.quanenex.epubreader.holder.BaseViewHolder;

public abstract class RefreshableBaseListAdapter<T> extends BaseAdapter {

    protected Context mContext;
    protected LayoutInflater mInflater;
    protected List<T> mData;

    public RefreshableBaseListAdapter(Context context, List<T> data) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        this.mData = data;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final BaseViewHolder holder;
        // A null convertView means there is nothing to recycle; the holder picked for this
        // position then stays with the view and is reused for whatever position that view shows
        // later.
        if (convertView == null) {
            holder = getViewHolder(position);

            convertView = mInflater.inflate(holder.itemLayoutId(), parent, false);
            holder.create(convertView);
            convertView.setTag(holder);
        } else {
            holder = (BaseViewHolder) convertView.getTag();
        }
        bindViewHolder(position, holder);

        return convertView;
    }

    protected void bindViewHolder(int position, BaseViewHolder holder) {
        holder.bind(getItem(position), position);
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they shift when items are added or removed.
        return position;
    }

    @Override
    public T getItem(int position) {
        return mData.get(position);
    }

    /**
     * Returns the first index of an equal element, or defaultPosition when absent; for example, a
     * in [a, b, a] gives 0.
     */
    public int getPositionFor(T element, int defaultPosition) {
        return mData.contains(element) ? mData.indexOf(element) : defaultPosition;
    }

    public void refreshData(List<T> data) {
        // A null argument becomes an empty list, so getCount never reads a null list; any other
        // list is stored as given.
        setItems(data == null ? new ArrayList<T>() : data);

        notifyDataSetChanged();
    }

    public List<T> getItems() {
        return mData;
    }

    private void setItems(List<T> data) {
        this.mData = data;
    }

    public void addItems(List<T> items) {
        this.mData.addAll(items);

        notifyDataSetChanged();
    }

    public void removeItem(T item) {
        this.mData.remove(item);

        notifyDataSetChanged();
    }

    public List<T> getSelectedItems(ListView listView) {
        List<T> selectedItems = new ArrayList<T>();
        // Walks positions 0 to count minus 1 and collects the items whose positions are checked;
        // the result is empty when the list view reports no checked array or no checks.
        int cntChoice = listView.getCount();

        SparseBooleanArray sparseBooleanArray = listView.getCheckedItemPositions();
        if (sparseBooleanArray != null) {
            for (int i = 0; i < cntChoice; i++) {
                if (sparseBooleanArray.get(i)) {
                    selectedItems.add(getItem(i));
                }
            }
        }
        return selectedItems;
    }

    public void clearItems() {
        this.mData = new ArrayList<T>();

        notifyDataSetChanged();
    }

    protected abstract BaseViewHolder getViewHolder(int position);
}
