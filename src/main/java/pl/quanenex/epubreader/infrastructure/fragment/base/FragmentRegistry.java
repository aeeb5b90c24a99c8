/*
 * Defines one constant per screen. Each holds its Fragment class, action-bar navigation mode,
 * cached fragment instance, display flag and a wrapper that runs the transactions.
 * registerAllFragments must be called with the activity before attach or detach have any effect.
 * Attach and detach delegate to the wrapper, which writes the instance and display state back
 * here. Enum constants are single process-wide objects, so this state persists across activities
 * until registerAllFragments runs again.
 */
package pl.quanenex.epubreader.infrastructure.fragment.base;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;

import java.io.Serializable;

import pl.quanenex.epubreader.fragments.fragment.SettingsFragment;
import pl.quanenex.epubreader.fragments.fragment.ShelfBooksFragment;
import pl.quanenex.epubreader.fragments.fragment.ShelfReadingBooksFragment;

public enum FragmentRegistry implements FragmentListener, Serializable {

    SHELF_BOOKS(ShelfBooksFragment.class) {
        @Override
        public int getNavigationMode() {
            return ActionBar.NAVIGATION_MODE_LIST;
        }
    },
    READING_BOOKS(ShelfReadingBooksFragment.class) {
        @Override
        public int getNavigationMode() {
            return ActionBar.NAVIGATION_MODE_LIST;
        }
    },
    SETTINGS(SettingsFragment.class) {

        @Override
        public int getNavigationMode() {
            return ActionBar.NAVIGATION_MODE_STANDARD;
        }

    };

    public static void registerAllFragments(Activity activity) {
        for (FragmentRegistry fragmentRegistry : FragmentRegistry.values()) {
            // Cleared before the new wrapper is installed, so an instance cached by an earlier
            // activity is not reattached to the new one.
            fragmentRegistry.clear();
            fragmentRegistry.setFragmentWrapper(new FragmentWrapper(activity, fragmentRegistry));
        }
    }

    private FragmentType mTypeFlag;
    private Class<? extends Fragment> mClz;
    private FragmentWrapper mFragmentWrapper;
    private boolean mIsDisplay;
    private Fragment mFragment;

    FragmentRegistry(Class<? extends Fragment> clz) {
        mClz = clz;
        // Every constant gets WITH_RESTORE, so isAlwaysNew is false for all three and detach keeps
        // the cached instance.
        mTypeFlag = FragmentType.WITH_RESTORE;
    }

    public abstract int getNavigationMode();

    public String getClzName() {
        return mClz.getName();
    }

    public void setFragmentWrapper(FragmentWrapper fragmentWrapper) {
        mFragmentWrapper = fragmentWrapper;
    }

    public String getTag() {
        // The tag used both to add the fragment and to find it later in the FragmentManager, e.g.
        // "SettingsFragment" for SETTINGS.
        return mClz.getSimpleName();
    }

    public void setFragment(Fragment fragment) {
        mFragment = fragment;
    }

    public Fragment getFragment() {
        return mFragment;
    }

    public Fragment instantiate(Context context) {
        // Overwrites any cached instance; Fragment.instantiate creates the class by name through
        // its public no-argument constructor.
        mFragment = Fragment.instantiate(context, getClzName());
        return mFragment;
    }

    public boolean isAlwaysNew() {
        return FragmentType.ALWAYS_NEW.equals(mTypeFlag);
    }

    public void setDisplayState(boolean isDisplay) {
        mIsDisplay = isDisplay;
    }

    public boolean isStandardNavigationMode() {
        // Among these constants, only SETTINGS returns true; the other two use list navigation.
        return getNavigationMode() == ActionBar.NAVIGATION_MODE_STANDARD;
    }

    public boolean isDisplay() {
        return mIsDisplay;
    }

    @Override
    public void onFragmentAttach(Serializable... arguments) {
        // The wrapper is null until registerAllFragments runs, so earlier calls do nothing and the
        // display flag stays false.
        if (mFragmentWrapper != null) {
            mFragmentWrapper.onFragmentAttach(arguments);
        }
    }

    @Override
    public void onFragmentDetach() {
        if (mFragmentWrapper != null) {
            mFragmentWrapper.onFragmentDetach();
        }
    }

    /**
     * Keeps the wrapper; only the cached fragment and display flag are reset.
     */
    public void clear() {
        mFragment = null;
        mIsDisplay = false;
    }
}
