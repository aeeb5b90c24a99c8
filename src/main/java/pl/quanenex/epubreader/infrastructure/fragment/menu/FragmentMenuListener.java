package pl.quanenex.epubreader.infrastructure.fragment.menu;

import pl.quanenex.epubreader.fragments.dialog.LoginDialog;
import pl.quanenex.epubreader.infrastructure.fragment.base.FragmentRegistry;

/**
 * Interface that describes communication between activity with button menu and fragment
 * Activity run fragment.
 */
public interface FragmentMenuListener {

    /**
     * Receives the drawer item, whose registry entry names the screen to show.
     */
    public void onClickMenuItemFragment(DrawerItem fragment);

    public void forceVisibleFragment(FragmentRegistry register);

    public void loginDialog(LoginDialog.ButtonsClickListener listener);
}
