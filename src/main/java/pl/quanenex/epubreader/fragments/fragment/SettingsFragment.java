/*
 * Shows the settings screen: the login state, two reading switches, a rules dialog and the app
 * version. onAttach stores the host activity twice, as MainLabbyActivity and as
 * FragmentMenuListener, and gets the preferences helper from the application context. initLayout
 * and onResume depend on those fields, so they must run after onAttach. Switch changes are written
 * straight to preferences, and the login/logout button reads the stored login flag at click time
 * to choose its action. onResume rebuilds the login views from preferences, so a login made
 * elsewhere is shown when the screen returns.
 */
package pl.quanenex.epubreader.fragments.fragment;

import android.app.Activity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import pl.quanenex.epubreader.EbookApplication;
import pl.quanenex.epubreader.R;
import pl.quanenex.epubreader.activity.MainLabbyActivity;
import pl.quanenex.epubreader.fragments.dialog.RulesDialogFragment;
import pl.quanenex.epubreader.infrastructure.fragment.base.BaseFragment;
import pl.quanenex.epubreader.infrastructure.fragment.menu.FragmentMenuListener;
import pl.quanenex.epubreader.model.LogoutManager;
import pl.quanenex.epubreader.utils.SharedPreferencesHelper;

public class SettingsFragment extends BaseFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private SharedPreferencesHelper sharedPreferencesHelper;
    private TextView mLoginButton;
    private TextView mLoginUserBar;
    /**
     * This is the same activity object as mActivity, seen through the listener interface; it is
     * used only to open the login dialog.
     */
    private FragmentMenuListener fragmentMenuListener;
    private MainLabbyActivity mActivity;

    @Override
    protected int layoutId() {
        return R.layout.settings;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Both casts in this method throw ClassCastException if the host activity is not a
        // MainLabbyActivity that also implements FragmentMenuListener.
        mActivity = (MainLabbyActivity) activity;
        sharedPreferencesHelper = SharedPreferencesHelper.getInstance(activity.getApplicationContext());
        fragmentMenuListener = (FragmentMenuListener) activity;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Removes every item added by the host or by earlier fragments, so this screen shows no
        // option items; setHasOptionsMenu(true) in initLayout is what makes this callback run.
        menu.clear();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            // The home button toggles the side menu instead of navigating up; returning false for
            // other ids leaves them to the activity.
            case android.R.id.home:
                mActivity.toggleMenu();
                break;
            default:
                handled = false;
                break;
        }
        return handled;
    }

    @Override
    protected void initLayout(ViewGroup parent) {
        // Without this call the fragment would not take part in the options menu, and the menu
        // clearing and home handling above would not happen.
        setHasOptionsMenu(true);
        mLoginUserBar = (TextView) parent.findViewById(R.id.login_user_info_text_view);
        mLoginButton = (TextView) parent.findViewById(R.id.settings_login_logout_button);
        parent.findViewById(R.id.settings_rules).setOnClickListener(this); //rules
        mLoginButton.setOnClickListener(this);

        Switch closeFinishedBooksSwitch = (Switch) parent.findViewById(R.id.closeBooksSwitch);
        // The listener is attached before setChecked, so restoring the stored value fires
        // onCheckedChanged and writes that same value back to preferences.
        closeFinishedBooksSwitch.setOnCheckedChangeListener(this);
        closeFinishedBooksSwitch.setChecked(sharedPreferencesHelper.getCloseFinishedBookSetting());
        Switch fullJustificationBooksSwitch = (Switch) parent.findViewById(R.id.settings_full_justification_switch);
        fullJustificationBooksSwitch.setOnCheckedChangeListener(this);
        fullJustificationBooksSwitch.setChecked(sharedPreferencesHelper.getFullJustificationBookSetting());

        TextView versionApp = (TextView) parent.findViewById(R.id.version_name_text);
        versionApp.setText(EbookApplication.getAppVersion(getActivity()));
    }

    private void initViews(View content) {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both values are read again on every resume, not cached, so the button label and user bar
        // follow the current stored state.
        setupViewByLogged(sharedPreferencesHelper.isLogged(), sharedPreferencesHelper.getUserLogin());
    }

    public void setupViewByLogged(boolean isLogged, String userLogin) {
        if (isLogged) {
            mLoginButton.setText(R.string.log_out);
            mLoginUserBar.setVisibility(View.VISIBLE);
            // The user's login is passed as the format argument of the string pattern.
            mLoginUserBar.setText(getString(R.string.your_log_in_as_pattern, userLogin));
        } else {
            mLoginButton.setText(R.string.log_in);
            mLoginUserBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Views with any other id are ignored, so a new switch needs its own case here.
        switch (buttonView.getId()) {
            case R.id.closeBooksSwitch:
                sharedPreferencesHelper.setCloseFinishedBookSetting(isChecked);
                break;
            case R.id.settings_full_justification_switch:
                sharedPreferencesHelper.setFullJustificationBookSetting(isChecked);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.settings_login_logout_button:
                // The choice depends on the stored login flag, not on the button's current label.
                if (sharedPreferencesHelper.isLogged()) {
                    logoutAction();
                } else {
                    loginAction();
                }
                break;
            case R.id.settings_rules:
                showRulesFragment();
                break;
        }
    }

    private void logoutAction() {
        // The local database is cleared first, then the stored login data, and then the views are
        // reset to the same logged-out look that setupViewByLogged(false, ...) gives, with the
        // user text also emptied.
        LogoutManager.clearDatabaseAfterLogout(mActivity);
        sharedPreferencesHelper.clearLoginData(mActivity);
        mLoginButton.setText(R.string.log_in);
        mLoginUserBar.setVisibility(View.GONE);
        mLoginUserBar.setText("");
    }

    private void loginAction() {
        // Opening the login dialog is handed to the host activity through the listener, with a
        // null argument.
        fragmentMenuListener.loginDialog(null);
    }

    protected void showRulesFragment() {
        new RulesDialogFragment().show(getFragmentManager());
    }
}
