package pl.quanenex.epubreader.fragments.dialog;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import pl.quanenex.epubreader.R;

/**
 * Shows the rules page from the app's assets.
 */
public class RulesDialogFragment extends DialogFragment {

    private static final String TAG = RulesDialogFragment.class.getSimpleName();
    private static final String RULES_URL = "file:///android_asset/rules.html";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Theme 0 keeps the default dialog theme; only the title is removed.
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.rules_dialog, container, false);
        WebView webView = (WebView) view.findViewById(R.id.rules_web_view);
        webView.loadUrl(RULES_URL);
        return view;
    }

    public void show(FragmentManager manager) {
        // The class name serves as the fragment tag, so callers need not supply one.
        show(manager, TAG);
    }
}
