/*
 * Main screen whose side drawer offers the shelf, reading-now and settings screens. On a fresh
 * start it shows a login dialog when the device is online and the user is not logged in, and the
 * shelf otherwise. After recreation it shows the screen saved in the instance state. Switching
 * screens goes through two objects: the fragments manager swaps the content, and the view manager
 * checks the matching drawer row and sets up the action bar. The back key goes to a double-back
 * finisher, and a successful login is stored in preferences before the shelf is shown.
 */
package pl.quanenex.epubreader.activity;

import android.os.Bundle;

import javax.inject.Inject;

import pl.quanenex.epubreader.R;
import pl.quanenex.epubreader.fragments.dialog.LoginDialog;
import pl.quanenex.epubreader.infrastructure.fragment.FragmentsManager;
import pl.quanenex.epubreader.infrastructure.fragment.base.FragmentRegistry;
import pl.quanenex.epubreader.infrastructure.fragment.menu.DrawerItem;
import pl.quanenex.epubreader.infrastructure.fragment.menu.DrawerMenu;
import pl.quanenex.epubreader.infrastructure.fragment.menu.FragmentMenuListener;
import pl.quanenex.epubreader.infrastructure.log.Logger;
import pl.quanenex.epubreader.utils.DoubleBackFinisher;
import pl.quanenex.epubreader.utils.NetworkConnection;
import pl.quanenex.epubreader.utils.SharedPreferencesHelper;

public class MainLabbyActivity extends AbsDrawerMenuActivity implements FragmentMenuListener,
        LoginDialog.ButtonsClickListener, LoginDialog.LoginListener {

    private static final String LAST_FRAGMENT_KEY = "MainActivity:LastFragment";
    private static final String TAG_LOGIN_DIALOG = "MainActivity:LoginDialog";
    private static final Logger LOG = Logger.getLogger(MainLabbyActivity.class);
    private static final FragmentRegistry DEFAULT_FRAGMENT = FragmentRegistry.SHELF_BOOKS;

    @Inject
    LabbyViewManager mViewManager;

    @Inject
    DoubleBackFinisher mDoubleBackFinisher;

    @Inject
    FragmentsManager mFragmentManager;

    private SharedPreferencesHelper mSharedPreferencesHelper;

    private DrawerMenu getDrawerMenu() {
        DrawerMenu.Builder builder = new DrawerMenu.Builder(this);
        return builder.addItem(FragmentRegistry.SHELF_BOOKS, R.string.on_bookself, R.drawable.tabbar_shelf_icon)
                .addItem(FragmentRegistry.READING_BOOKS, R.string.reading_now, R.drawable.tabbar_read_icon)
                .addItem(FragmentRegistry.SETTINGS, R.string.settings, R.drawable.tabbar_settings_icon).build();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The injected fields are used right after super.onCreate, so they must already be set
        // when it returns.
        super.onCreate(savedInstanceState);
        mSharedPreferencesHelper = SharedPreferencesHelper.getInstance(this);
        mFragmentManager.init(this);
        mDoubleBackFinisher.setup(this, R.string.text_exit);
        // The view manager's init installs the menu adapter through setMenuAdapter, so it comes
        // after setContentView has been given the drawer layout and menu list ids.
        setContentView(R.layout.content_frame, R.id.drawer_layout, R.id.menu_list_view);
        mViewManager.init(this, getDrawerMenu());
        // On recreation, onRestoreInstanceState picks the screen instead, so this step runs only
        // on a fresh start.
        if (savedInstanceState == null) {
            initFragment();
        }
    }

    private void initFragment() {
        if (NetworkConnection.isOnline(this) && mSharedPreferencesHelper.isNotLogged()) {
            loginDialog(this);
        } else {
            forceVisibleFragment(DEFAULT_FRAGMENT);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        FragmentRegistry displayFragment = mFragmentManager.getDisplayFragmentRegister();
        // Saves the entry's toString, which restore turns back into an entry with valueOf; when no
        // screen is displayed, the shelf is saved.
        outState.putString(LAST_FRAGMENT_KEY, (displayFragment != null) ? displayFragment.toString() : DEFAULT_FRAGMENT.toString());
        LOG.d("OnSaveInstance %s", outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        LOG.d("OnRestoreState %s", savedInstanceState);
        // Falls back to the shelf when the key is missing.
        String fragmentStr = savedInstanceState.getString(LAST_FRAGMENT_KEY, DEFAULT_FRAGMENT.toString());
        forceVisibleFragment(FragmentRegistry.valueOf(fragmentStr));
    }

    @Override
    public void onClickMenuItemFragment(DrawerItem drawerItem) {
        // Menu clicks swap the content by drawer item. forceVisibleFragment swaps by registry
        // entry and then looks the item up, so both paths end with the action bar set for the
        // chosen screen.
        mFragmentManager.swapContentFor(drawerItem);
        mViewManager.setupActionBarFor(drawerItem);
        closeMenu();
    }

    @Override
    public void forceVisibleFragment(FragmentRegistry fragmentRegister) {
        mFragmentManager.swapFragment(fragmentRegister);
        mViewManager.trySelectMenuItem(fragmentRegister);
    }

    @Override
    public void loginDialog(LoginDialog.ButtonsClickListener listener) {
        LoginDialog dialogLogowania = new LoginDialog();
        dialogLogowania.setButtonsClickListener(listener);
        dialogLogowania.setLoginListener(this);
        dialogLogowania.show(getFragmentManager(), TAG_LOGIN_DIALOG);
    }

    public LabbyViewManager getViewManager() {
        return mViewManager;
    }

    /**
     * Does nothing; the screen changes only after a negative click or in onLoginSuccess.
     */
    @Override
    public void onClickPositiveButton() {

    }

    @Override
    public void onClickNegativeButton() {
        forceVisibleFragment(DEFAULT_FRAGMENT);
    }

    @Override
    public void onBackPressed() {
        // The default back handling is never called here; only the finisher set up in onCreate
        // with the exit text decides what back does.
        mDoubleBackFinisher.clickBackButton();
    }

    @Override
    public void onLoginSuccess() {
        // The flag is saved first, so the next fresh start skips the login dialog.
        mSharedPreferencesHelper.setIsLogged(true);
        forceVisibleFragment(DEFAULT_FRAGMENT);
    }
}
