/*
 * Builds the list of drawer entries in insertion order and wraps it in a DrawerMenu. Each entry's
 * position follows from the order of addItem calls.
 */
package pl.quanenex.epubreader.infrastructure.fragment.menu;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import pl.quanenex.epubreader.infrastructure.fragment.base.FragmentRegistry;

public class DrawerMenu {

    private List<DrawerItem> mItems;

    public DrawerMenu(List<DrawerItem> menuItems) {
        mItems = menuItems;
    }

    public List<DrawerItem> getMenuItems() {
        return mItems;
    }

    public static class Builder {
        private List<DrawerItem> mMenuItems;
        private Context mContext;

        public Builder(Context context) {
            mContext = context;
            mMenuItems = new ArrayList<DrawerItem>();
        }

        public Builder addItem(FragmentRegistry fragmentRegistry, int titleResId, int iconResId) {
            // Resolves the title resource to text with the builder's context, then delegates to
            // the String overload.
            addItem(fragmentRegistry, mContext.getString(titleResId), iconResId);
            return this;
        }


        public Builder addItem(FragmentRegistry fragmentRegistry, String title, int iconResId) {
            // Positions start at 1: the third item added gets 3.
            int position = mMenuItems.size() + 1;
            mMenuItems.add(new DrawerItem(position, fragmentRegistry, title, iconResId));
            return this;
        }

        public DrawerMenu build() {
            // The builder's own list is passed without copying, so items added after build also
            // appear in the built menu.
            return new DrawerMenu(mMenuItems);
        }
    }

}
