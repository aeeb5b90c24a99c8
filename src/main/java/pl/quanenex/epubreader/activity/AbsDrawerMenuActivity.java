/*
 * Wires a layout's drawer and menu list once, then lets subclasses fill, check, open and close
 * that menu. Every other method uses the fields that the three-id setContentView sets, so that
 * call must come first.
 */
package pl.quanenex.epubreader.activity;

import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ListView;

import pl.quanenex.epubreader.adapter.MenuAdapter;

/**
 * Activity whose side menu is a ListView inside a support DrawerLayout. setContentView with the
 * three ids must run before the other methods.
 */
public abstract class AbsDrawerMenuActivity extends AllegroActivity {

    private DrawerLayout mDrawerLayout;
    private ListView mMenuList;
    // The drawer child that holds the list; it may be the list itself.
    private View mMenuDrawer;

    /**
     * Walks up from the list to the drawer layout's direct child, because DrawerLayout opens and
     * closes only its direct children. The list must sit somewhere under the drawer layout, or the
     * walk never reaches it.
     */
    public void setContentView(int layout, int drawerLayoutId, int menuListId) {
        setContentView(layout);
        mDrawerLayout = (DrawerLayout) findViewById(drawerLayoutId);
        mMenuList = (ListView) findViewById(menuListId);
        // Single choice lets checkMenuPosition mark at most one row at a time.
        mMenuList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mMenuDrawer = mMenuList;
        while (mMenuDrawer.getParent() != mDrawerLayout) {
            mMenuDrawer = (View) mMenuDrawer.getParent();
        }
    }

    public void setMenuAdapter(MenuAdapter adapter) {
        mMenuList.setAdapter(adapter);
        mMenuList.setOnItemClickListener(adapter);
    }

    public void checkMenuPosition(int position, boolean checked) {
        mMenuList.setItemChecked(position, checked);
    }

    public void closeMenu() {
        mDrawerLayout.closeDrawer(mMenuDrawer);
    }

    public void toggleMenu() {
        if (mDrawerLayout.isDrawerOpen(mMenuDrawer)) {
            mDrawerLayout.closeDrawer(mMenuDrawer);
        } else {
            mDrawerLayout.openDrawer(mMenuDrawer);
        }
    }
}
