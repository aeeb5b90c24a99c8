/*
 * Table-of-contents list adapter that starts empty and gives each chapter row holder the font
 * colour passed at construction; chapters arrive later through refreshData or addItems.
 */
package pl.quanenex.epubreader.adapter;

import android.content.Context;

import java.util.ArrayList;

import pl.quanenex.epubreader.holder.BaseViewHolder;
import pl.quanenex.epubreader.holder.TocViewHolder;
import pl.quanenex.epubreader.model.Chapter;

public class TocListAdapter extends RefreshableBaseListAdapter<Chapter> {

    private int mFontColor;

    public TocListAdapter(Context context, int fontColor) {
        super(context, new ArrayList<Chapter>());
        mFontColor = fontColor;
    }

    @Override
    protected BaseViewHolder getViewHolder(int position) {
        return new TocViewHolder(mContext, mFontColor);
    }

}
