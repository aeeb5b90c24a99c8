/*
 * Collects a user name and password, runs the login in a background task and reacts to the status
 * code it returns. onAttach casts the host activity to both listener interfaces. The OK button
 * starts a LoginTask, which disables the inputs while it runs. On 200 the dialog closes and
 * reports success; on 400, 403 or 9000 it marks a field with an error; on 444 or any other code it
 * offers a retry dialog, and each failure re-enables the inputs. Back presses and outside touches
 * do not close it, and dismissing it hides the keyboard and cancels the task.
 */
package pl.quanenex.epubreader.fragments.dialog;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.apache.http.HttpStatus;

import pl.quanenex.epubreader.R;
import pl.quanenex.epubreader.api.Login;
import pl.quanenex.epubreader.api.http.Http;
import pl.quanenex.epubreader.view.NoConnectionDialog;

public class LoginDialog extends DialogFragment implements View.OnClickListener, TextView.OnEditorActionListener {

    private EditText mEtLogin;
    private EditText mEtPassword;
    private View mCancelButton;
    private View mOkButton;
    /**
     * The host activity from onAttach; used to reach the input method service and to build the
     * retry dialog.
     */
    private Context mContext;

    /**
     * Holds the most recently started task; this is the only one cancelled when the dialog is
     * dismissed.
     */
    private LoginTask mLoginTask;
    private LoginListener mLoginListener;
    private ButtonsClickListener mButtonsClickListener;
    private ProgressBar mProgressBar;

    public void setLoginListener(LoginListener loginListener) {
        mLoginListener = loginListener;
    }

    public void setButtonsClickListener(ButtonsClickListener buttonsClickListener) {
        mButtonsClickListener = buttonsClickListener;
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        mContext = activity;

        // Throws ClassCastException unless the activity implements both interfaces; the public
        // setters can replace either listener later.
        setLoginListener((LoginListener) activity);
        setButtonsClickListener((ButtonsClickListener) activity);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A window feature has to be requested before content is added, and onCreateView runs
        // before the view is placed in the dialog.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Opens the soft keyboard when the dialog appears.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        View layout = inflater.inflate(R.layout.login, container, false);
        // Back presses and outside touches no longer close the dialog, so Cancel or a successful
        // login closes it.
        setCancelable(false);

        mEtLogin = (EditText) layout.findViewById(R.id.login_dialog_user_name);
        mEtPassword = (EditText) layout.findViewById(R.id.login_dialog_password);
        mEtPassword.setOnEditorActionListener(this);

        mProgressBar = (ProgressBar) layout.findViewById(R.id.dialog_progress_bar_title);
        // Hidden until LoginTask switches to the LOGGING state.
        mProgressBar.setVisibility(View.GONE);

        TextView register = (TextView) layout.findViewById(R.id.login_registration_link);
        // Lets the user follow links in the registration text by tapping them.
        register.setMovementMethod(LinkMovementMethod.getInstance());

        mCancelButton = layout.findViewById(R.id.login_dialog_cancel_button);
        mCancelButton.setOnClickListener(this);

        mOkButton = layout.findViewById(R.id.login_dialog_ok_button);
        mOkButton.setOnClickListener(this);
        return layout;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_dialog_cancel_button:
                // Dismissing first also hides the keyboard and cancels any running task, then the
                // host is told.
                dismiss();
                if (mButtonsClickListener != null)
                    mButtonsClickListener.onClickNegativeButton();
                break;

            case R.id.login_dialog_ok_button:
                // A new task is needed for each attempt because an AsyncTask instance can be
                // executed only once.
                mLoginTask = new LoginTask();
                mLoginTask.execute(mEtLogin.getText().toString(), (mEtPassword.getText().toString()));
                // The positive callback fires right after the task starts, before any login result
                // exists.
                if (mButtonsClickListener != null)
                    mButtonsClickListener.onClickPositiveButton();
                break;
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        hideKeyboard(mContext, mEtLogin);
        // cancel(true) interrupts the background work, and a cancelled task does not run
        // onPostExecute.
        if (mLoginTask != null)
            mLoginTask.cancel(true);
    }


    /**
     * Disable input fields when performing login operation.
     */
    private void setupEnablesDialogViewsByLoginState(State state) {
        // Only NOT_LOGGED enables the fields and OK; every other state disables them. The progress
        // bar shows only while LOGGING.
        mEtLogin.setEnabled(State.NOT_LOGGED.equals(state));
        mEtPassword.setEnabled(State.NOT_LOGGED.equals(state));

        mOkButton.setEnabled(State.NOT_LOGGED.equals(state));

        mProgressBar.setVisibility(State.LOGGING.equals(state) ? View.VISIBLE : View.GONE);
    }

    public void hideKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

        // Nothing is hidden if the input method is not active.
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    private class LoginTask extends AsyncTask<String, Void, Integer> {

        /**
         * params[0] is the user name and params[1] the password, in the order both callers pass
         * them.
         */
        @Override
        protected Integer doInBackground(String... params) {
            // 444 marks a missing network connection
            return Http.getInstance().isOnline(getActivity())
                    ? Login.getInstance().login(getActivity(), params[0], params[1])
                    : 444;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the background call, so the inputs lock before the
            // request goes out.
            setupEnablesDialogViewsByLoginState(State.LOGGING);
        }


        @Override
        protected void onPostExecute(Integer status) {
            super.onPostExecute(status);
            // The boxed status is unboxed here; the codes are the HTTP statuses from Login plus
            // the offline marker 444.
            switch (status) {
                case HttpStatus.SC_OK:
                    LoginDialog.this.dismiss();
                    if (mLoginListener != null)
                        mLoginListener.onLoginSuccess();
                    break;
                case HttpStatus.SC_BAD_REQUEST:
                case HttpStatus.SC_FORBIDDEN:
                    // The error goes on the login field when the password is empty, otherwise on
                    // the password field; for example a 403 with an empty password marks the login
                    // field.
                    if (mEtPassword.getText().length() == 0) {
                        mEtLogin.setError(getString(R.string.wrong_password_or_login));
                    } else {
                        mEtPassword.setError(getString(R.string.wrong_password_or_login));
                    }
                    setupEnablesDialogViewsByLoginState(State.NOT_LOGGED);
                    break;
                case 444:
                    showNoConnectionDialog(R.string.no_network_msg);
                    setupEnablesDialogViewsByLoginState(State.NOT_LOGGED);
                    break;
                // Handled exactly like 400 and 403.
                case 9000:
                    if (mEtPassword.getText().length() == 0) {
                        mEtLogin.setError(getString(R.string.wrong_password_or_login));
                    } else {
                        mEtPassword.setError(getString(R.string.wrong_password_or_login));
                    }
                    setupEnablesDialogViewsByLoginState(State.NOT_LOGGED);
                    break;
                default:
                    // Any other code, for example 500, shows the server error message together
                    // with the retry offer.
                    showNoConnectionDialog(R.string.server_error);
                    setupEnablesDialogViewsByLoginState(State.NOT_LOGGED);
                    break;
            }
        }

    }

    private void showNoConnectionDialog(int messageResId) {
        // Built with the activity context stored in onAttach.
        NoConnectionDialog dialog = new NoConnectionDialog(mContext);
        dialog.setMessage(messageResId);
        dialog.setOnButtonsSelectListener(new NoConnectionDialog.OnButtonsSelectListener() {

            @Override
            public void onClickPositiveButton() {
                // The retry uses whatever the fields hold now, and its onPreExecute disables the
                // inputs again. It is kept so that closing the dialog cancels it too.
                mLoginTask = new LoginTask();
                mLoginTask.execute(mEtLogin.getText().toString(), (mEtPassword.getText().toString()));

            }

            @Override
            public void onClickNeutralButton() {

            }
        });
        dialog.show();
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the password field reacts, and its Done action goes through the same path as
        // tapping OK. Returning false leaves the action to the default handling as well.
        if (v.equals(mEtPassword)) {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                mOkButton.performClick();
            }
        }
        return false;
    }

    public interface LoginListener {
        void onLoginSuccess();
    }

    public interface ButtonsClickListener {
        void onClickPositiveButton();

        void onClickNegativeButton();
    }

    /**
     * setupEnablesDialogViewsByLoginState treats each state other than NOT_LOGGED as locked.
     */
    enum State {
        NOT_LOGGED,
        LOGGING,
        LOGGED
    }
}
