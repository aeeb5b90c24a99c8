/*
 * Drawer menu adapter that also handles item clicks. A click on an entry whose fragment registry
 * is not displayed is forwarded to the menu listener, and a click on the displayed one is ignored.
 * getDrawerItemBy finds the entry for a given registry using equals.
 */
package pl.quanenex.epubreader.adapter;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import java.util.List;

import pl.quanenex.epubreader.holder.BaseViewHolder;
import pl.quanenex.epubreader.holder.MenuViewHolder;
import pl.quanenex.epubreader.infrastructure.fragment.base.FragmentRegistry;
import pl.quanenex.epubreader.infrastructure.fragment.menu.DrawerItem;
import pl.quanenex.epubreader.infrastructure.fragment.menu.FragmentMenuListener;

public class MenuAdapter extends RefreshableBaseListAdapter<DrawerItem> implements AdapterView.OnItemClickListener {

    private FragmentMenuListener mMenuListener;

    public MenuAdapter(Context context, FragmentMenuListener menuListener, List<DrawerItem> data) {
        super(context, data);
        mMenuListener = menuListener;
    }

    @Override
    protected BaseViewHolder getViewHolder(int position) {
        return new MenuViewHolder(mContext);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        DrawerItem clickedItem = getItem(position);
        // Reselecting the entry that is already displayed makes no listener call.
        if(!clickedItem.getFragmentRegister().isDisplay()){
            mMenuListener.onClickMenuItemFragment(clickedItem);
        }
    }

    /**
     * Linear scan that returns the first entry whose registry equals the argument, or null when
     * none matches or the list is empty.
     */
    public DrawerItem getDrawerItemBy(FragmentRegistry fragmentRegister){
        DrawerItem item = null;
        for(DrawerItem drawerItem: mData){
            if(drawerItem.getFragmentRegister().equals(fragmentRegister)){
                item = drawerItem;
                break;
            }
        }
        return item;
    }
}
