/*
 * Base for list-item holders: a subclass names its layout, looks up its views once in create, then
 * fills them for each item in bind.
 */
package pl.quanenex.epubreader.holder;

import android.content.Context;
import android.view.View;

public abstract class BaseViewHolder<T> {

    protected Context mContext;

    public BaseViewHolder(Context context) {
        mContext = context;
    }

    public abstract int itemLayoutId();

    public abstract void create(View convertView);

    public abstract void bind(T item, int position);

    protected int getColor(int resColorId) {
        return mContext.getResources().getColor(resColorId);
    }

}
