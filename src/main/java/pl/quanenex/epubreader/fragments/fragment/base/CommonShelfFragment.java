/*
 * Base for the shelf screens. onAttach collects the preferences helper, a BookFinderHelper, the
 * host activity and its action bar for subclasses to use. Each search phrase is passed on to the
 * subclass's filteredBooksByPhrase.
 */
package pl.quanenex.epubreader.fragments.fragment.base;

import android.app.ActionBar;
import android.app.Activity;
import android.view.ViewGroup;

import pl.quanenex.epubreader.activity.MainLabbyActivity;
import pl.quanenex.epubreader.fragments.logic.BookFinderHelper;
import pl.quanenex.epubreader.infrastructure.fragment.base.BaseFragment;
import pl.quanenex.epubreader.listener.SearchListener;
import pl.quanenex.epubreader.utils.SharedPreferencesHelper;

public abstract class CommonShelfFragment extends BaseFragment implements SearchListener {

    protected SharedPreferencesHelper sharedPreferencesHelper;
    protected BookFinderHelper bookFinderHelper;
    protected MainLabbyActivity mActivity;
    protected ActionBar mActionBar;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        sharedPreferencesHelper = SharedPreferencesHelper.getInstance(activity.getApplicationContext());
        // The helper is given this fragment as its SearchListener, so search events come back to
        // onSearchBy below.
        bookFinderHelper = new BookFinderHelper(activity, CommonShelfFragment.this);
        // The cast throws ClassCastException if the host is not a MainLabbyActivity.
        mActivity = ((MainLabbyActivity) activity);
        mActionBar = activity.getActionBar();
    }

    @Override
    public void onSearchBy(String phrase) {
        filteredBooksByPhrase(phrase);
    }

    @Override
    public void onCancelSearching() {

    }

    protected abstract void filteredBooksByPhrase(String phrase);

    @Override
    protected abstract void initLayout(ViewGroup parent);


}
