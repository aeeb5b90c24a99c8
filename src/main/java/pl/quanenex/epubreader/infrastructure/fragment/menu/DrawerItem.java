/*
 * Holds one drawer entry: the registry screen it opens, a position numbered from 1 by
 * DrawerMenu.Builder, a title and an icon resource. FragmentsManager.swapContentFor switches to
 * its registry entry.
 */
package pl.quanenex.epubreader.infrastructure.fragment.menu;

import pl.quanenex.epubreader.infrastructure.fragment.base.FragmentRegistry;

public class DrawerItem {

    private FragmentRegistry mFragmentRegister;
    private int mPosition;
    private String mTitle;
    private int mIconResId;

    public DrawerItem(int position, FragmentRegistry fragmentRegister, String title, int iconResId) {
        mFragmentRegister = fragmentRegister;
        mPosition = position;
        mTitle = title;
        mIconResId = iconResId;
    }

    public FragmentRegistry getFragmentRegister() {
        return mFragmentRegister;
    }

    public int getPosition() {
        return mPosition;
    }

    public int getIconResId() {
        return mIconResId;
    }

    public String getTitle() {
        return mTitle;
    }

}
