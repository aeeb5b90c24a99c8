/*
 * Tracks which registry entry is currently shown and switches the main content between entries.
 * init must run first so that every entry gets a wrapper bound to the activity. Before that,
 * attach and detach calls are ignored. swapFragment detaches the entry that is currently shown,
 * then attaches the requested one. A request for an entry that is already displayed changes
 * nothing.
 */
package pl.quanenex.epubreader.infrastructure.fragment;

import android.app.Activity;

import java.io.Serializable;

import pl.quanenex.epubreader.infrastructure.fragment.base.FragmentRegistry;
import pl.quanenex.epubreader.infrastructure.fragment.menu.DrawerItem;

public class FragmentsManager {

    private FragmentRegistry mDisplayFragment;

    public FragmentsManager init(Activity activity) {
        FragmentRegistry.registerAllFragments(activity);
        return this;
    }

    public void swapContentFor(DrawerItem item) {
        swapFragment(item.getFragmentRegister());
    }

    /**
     * change top fragment on the top of the screen
     *  @param fragmentRegistry
     * @param arguments
     */
    public void swapFragment(FragmentRegistry fragmentRegistry, Serializable... arguments) {
        // Selecting the entry that is already on screen, such as tapping the same drawer item
        // twice, skips both detach and re-attach.
        if (!fragmentRegistry.isDisplay()) {
            unselectedDisplayFragment();
            selectedNewFragment(fragmentRegistry, arguments);
        }
    }

    private void unselectedDisplayFragment() {
        // Null before the first swap; the display check avoids detaching an entry that was already
        // detached.
        if (mDisplayFragment != null && mDisplayFragment.isDisplay()) {
            mDisplayFragment.onFragmentDetach();
        }
    }

    private void selectedNewFragment(FragmentRegistry fragment, Serializable... arguments) {
        // Stored before attaching so getDisplayFragmentRegister reports the new entry even if the
        // attach does nothing because no wrapper is registered.
        mDisplayFragment = fragment;
        mDisplayFragment.onFragmentAttach(arguments);
    }

    public FragmentRegistry getDisplayFragmentRegister() {
        return mDisplayFragment;
    }
}
