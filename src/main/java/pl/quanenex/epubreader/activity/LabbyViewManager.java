/*
 * Keeps the action bar and the drawer menu in step with the fragment on screen. init must be
 * called first. It stores the activity and its action bar and builds the menu adapter from the
 * drawer items, passing the activity in as the fragment-menu listener. That cast fails unless the
 * activity implements FragmentMenuListener.
 */
package pl.quanenex.epubreader.activity;

import android.app.ActionBar;

import pl.quanenex.epubreader.adapter.MenuAdapter;
import pl.quanenex.epubreader.adapter.NavigationAdapter;
import pl.quanenex.epubreader.infrastructure.fragment.base.FragmentRegistry;
import pl.quanenex.epubreader.infrastructure.fragment.menu.DrawerItem;
import pl.quanenex.epubreader.infrastructure.fragment.menu.DrawerMenu;
import pl.quanenex.epubreader.infrastructure.fragment.menu.FragmentMenuListener;

public class LabbyViewManager {

    private AbsDrawerMenuActivity mAllegroActivity;
    private ActionBar mActionBar;
    private MenuAdapter mMenuAdapter;

    public void init(AbsDrawerMenuActivity context, DrawerMenu drawerMenu) {
        mAllegroActivity = context;
        mActionBar = context.getActionBar();
        mMenuAdapter = new MenuAdapter(context, (FragmentMenuListener) context, drawerMenu.getMenuItems());
        context.setMenuAdapter(mMenuAdapter);
    }

    /**
     * Title visibility and navigation mode come from the item's registry entry; the up and home
     * buttons are enabled for every item.
     */
    public void setupActionBarFor(DrawerItem menuItem) {
        FragmentRegistry fragmentRegister = menuItem.getFragmentRegister();
        mActionBar.setDisplayShowTitleEnabled(fragmentRegister.isStandardNavigationMode());
        mActionBar.setDisplayHomeAsUpEnabled(true);
        mActionBar.setHomeButtonEnabled(true);
        mActionBar.setTitle(menuItem.getTitle());
        mActionBar.setNavigationMode(fragmentRegister.getNavigationMode());
    }

    public void setNavigationAdapter(NavigationAdapter navigationAdapter) {
        // The selected index is read before the new adapter is installed and set again afterwards,
        // so swapping adapters keeps the current choice. The adapter also receives the bar's
        // current title.
        int selectedIndex = mActionBar.getSelectedNavigationIndex();
        navigationAdapter.setTitle(mActionBar.getTitle().toString());
        mActionBar.setListNavigationCallbacks(navigationAdapter, navigationAdapter);
        mActionBar.setSelectedNavigationItem(selectedIndex);
    }

    public void trySelectMenuItem(FragmentRegistry fragmentRegister) {
        // Does nothing when no drawer item matches the entry. Otherwise it checks the matching row
        // and sets up the action bar for it.
        DrawerItem drawerItem = mMenuAdapter.getDrawerItemBy(fragmentRegister);
        if (drawerItem != null) {
            int itemPosition = mMenuAdapter.getPositionFor(drawerItem, 0);
            mAllegroActivity.checkMenuPosition(itemPosition, true);
            this.setupActionBarFor(drawerItem);
        }
    }
}
