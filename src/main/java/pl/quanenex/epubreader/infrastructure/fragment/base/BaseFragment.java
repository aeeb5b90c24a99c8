/*
 * Base for screen fragments. onAttach injects dependencies through the application. onCreateView
 * inflates the subclass's layoutId, binds views with ButterKnife, then hands the root to
 * initLayout. onResume reports the fragment to the tracker, and onDestroyView releases the view
 * bindings.
 */
package pl.quanenex.epubreader.infrastructure.fragment.base;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import pl.quanenex.epubreader.EbookApplication;

public abstract class BaseFragment extends Fragment {

    protected Context mContext;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        ((EbookApplication) activity.getApplication()).doDaggerInject(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = inflater.getContext();
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View content = inflater.inflate(layoutId(), container, false);
        ButterKnife.inject(this, content);
        // Runs after injection, so subclasses can use their bound view fields inside initLayout.
        initLayout((ViewGroup) content);
        return content;
    }

    protected abstract void initLayout(ViewGroup rootView);

    protected abstract int layoutId();

    @Override
    public void onResume() {
        super.onResume();

        EbookApplication.getTracker().changeFragment(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Clears bindings so fields don't keep views from the destroyed hierarchy while the
        // fragment is detached but kept for reuse.
        ButterKnife.reset(this);
    }

}
