/*
 * Spinner adapter that draws the closed spinner with header holders from
 * getSpinnerHeaderViewHolder and the open list's rows with ordinary holders from getViewHolder.
 * Both paths inflate a holder's layout once, keep the holder in the view tag and rebind the item
 * at the given position on every call.
 */
package pl.quanenex.epubreader.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SpinnerAdapter;

import java.util.List;

import pl.quanenex.epubreader.holder.BaseViewHolder;

public abstract class RefreshableBaseSpinnerAdapter<T> extends RefreshableBaseListAdapter<T> implements SpinnerAdapter {

    public RefreshableBaseSpinnerAdapter(Context context, List<T> data) {
        super(context, data);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final BaseViewHolder holder;
        if(convertView == null){
            holder = getSpinnerHeaderViewHolder(position);

            convertView = mInflater.inflate(holder.itemLayoutId(), parent, false);
            holder.create(convertView);
            convertView.setTag(holder);
        } else {
            holder = (BaseViewHolder) convertView.getTag();
        }
        bindHeaderViewHolder(position, holder);

        return convertView;

    }

    protected void bindHeaderViewHolder(int position, BaseViewHolder holder) {
        holder.bind(getItem(position), position);
    }

    @Override
    public View getDropDownView(final int position, View convertView, ViewGroup parent) {
        final BaseViewHolder holder;
        if(convertView == null){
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

    @Override
    protected void bindViewHolder(int position, BaseViewHolder holder) {
        holder.bind(getItem(position), position);
    }


    protected abstract BaseViewHolder getSpinnerHeaderViewHolder(int position);
}
