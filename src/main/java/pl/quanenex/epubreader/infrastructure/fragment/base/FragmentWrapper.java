/*
 * Runs fragment-manager transactions for one registry entry and writes the resulting instance and
 * display state back to it. Attach reuses the cached instance if there is one, then a fragment the
 * manager already holds under the entry's tag. Otherwise it creates a new fragment, adds it to
 * content_frame and applies any arguments. Detach detaches the cached fragment, and for ALWAYS_NEW
 * entries also removes it and clears the entry.
 */
package pl.quanenex.epubreader.infrastructure.fragment.base;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;

import java.io.Serializable;

import pl.quanenex.epubreader.R;

public class FragmentWrapper implements FragmentListener {

    private final Activity mActivity;
    private final FragmentRegistry mFragmentRegistry;
    private FragmentTransaction mFragmentTransaction;

    public FragmentWrapper(Activity activity, FragmentRegistry fragmentRegister) {
        mActivity = activity;
        mFragmentRegistry = fragmentRegister;
    }

    private FragmentTransaction beginTransaction() {
        // Created lazily and reused until commitTransaction sets it back to null.
        if (mFragmentTransaction == null) {
            FragmentManager fragmentManager = mActivity.getFragmentManager();
            mFragmentTransaction = fragmentManager.beginTransaction()
                    .disallowAddToBackStack();
        }

        return mFragmentTransaction;
    }

    private void commitTransaction() {
        if (mFragmentTransaction != null) {
            // Committing is skipped when no operation was recorded.
            if (!mFragmentTransaction.isEmpty()) {
                mFragmentTransaction.commit();
            }
            // Reset so that the next attach begins a fresh transaction.
            mFragmentTransaction = null;
        }
    }

    private Fragment getFragmentByTag(FragmentRegistry fragmentRegistry) {
        FragmentManager fragmentManager = mActivity.getFragmentManager();
        return fragmentManager.findFragmentByTag(fragmentRegistry.getTag());
    }

    @Override
    public void onFragmentAttach(Serializable... arguments) {
        FragmentTransaction ft = beginTransaction();
        // Finds a fragment the manager already holds under this tag, such as one it restored after
        // the activity was recreated, when the cache was cleared.
        Fragment preInitializedFragment = getFragmentByTag(mFragmentRegistry);

        Fragment fragment = mFragmentRegistry.getFragment();
        if (fragment != null) {
            ft.attach(fragment);
        } else if (preInitializedFragment != null) {
            mFragmentRegistry.setFragment(preInitializedFragment);
            ft.attach(preInitializedFragment);
        } else {
            fragment = mFragmentRegistry.instantiate(mActivity);
            // Arguments reach only newly created fragments; reused ones keep whatever arguments
            // they already had.
            if (arguments.length > 0) {
                fragment = addArguments(fragment, arguments);
            }
            ft.add(R.id.content_frame, fragment, mFragmentRegistry.getTag());
        }

        commitTransaction();

        mFragmentRegistry.setDisplayState(true);
    }

    public Fragment addArguments(Fragment fragment, Serializable... arguments) {
        Bundle bundle = new Bundle();
        for (Serializable argument : arguments) {
            // Keyed by runtime class name, so two arguments of the same class collide: passing two
            // Strings keeps only the second under "java.lang.String".
            bundle.putSerializable(argument.getClass().getName(), argument);
        }
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onFragmentDetach() {
        Fragment fragment = mFragmentRegistry.getFragment();

        // With no cached instance there is nothing to detach, and the display flag is left
        // unchanged.
        if (fragment != null) {
            FragmentManager fragmentManager = mActivity.getFragmentManager();
            // Uses its own transaction, committed at once, rather than the shared one used by
            // attach.
            FragmentTransaction ft = fragmentManager.beginTransaction()
                    .disallowAddToBackStack();
            ft.detach(fragment);
            if (mFragmentRegistry.isAlwaysNew()) {
                ft.remove(fragment);
                mFragmentRegistry.clear();
            }
            ft.commit();

            mFragmentRegistry.setDisplayState(false);
        }
    }
}
