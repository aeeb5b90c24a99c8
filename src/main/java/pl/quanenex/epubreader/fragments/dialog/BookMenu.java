/*
 * Shows a title-less menu dialog whose entries open the table of contents or the bookmarks, and
 * forwards each choice to the host activity. onAttach stores the activity, creates the view holder
 * and casts the activity to IndexSelectionListener, so it must run before onCreateView.
 * onCreateView reads the skin from the ReaderState argument, inflates the layout and binds the
 * holder to the skin. Any click forwards the matching selection and then dismisses the dialog, and
 * dismissal puts the host window into low-profile system UI.
 */
package pl.quanenex.epubreader.fragments.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import pl.quanenex.epubreader.R;
import pl.quanenex.epubreader.activity.state.ReaderState;
import pl.quanenex.epubreader.holder.ReadingMenuViewHolder;
import pl.quanenex.epubreader.styles.Skin;

/**
 * This class is a DialogFragment which consist of sub items e.g. table of contents, bookmarks (depending on xml resources).
 * Listeners implemented in activities where it is consumed.
 * Such as : {@link IndexSelectionListener}
 *
 */
public class BookMenu extends DialogFragment implements View.OnClickListener {

    /**
     * Taken from the host activity in onAttach; an activity that does not implement the interface
     * fails there with a ClassCastException that names it.
     */
    private IndexSelectionListener mSelectionListener;
    private Activity mActivity;
    /**
     * Created in onAttach, so it already exists when makeViewForStyle calls create and then bind
     * on it.
     */
    private ReadingMenuViewHolder mViewHolder;
    /**
     * Set from the ReaderState argument on every onCreateView, just before the holder is bound to
     * it.
     */
    private Skin mSkin;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The style is set before the base class builds the dialog, so the dialog is built with
        // the no-title style and the animation theme.
        setStyle(STYLE_NO_TITLE, R.style.OptionsMenuAnimation);
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
        mViewHolder = new ReadingMenuViewHolder(activity);
        try {
            mSelectionListener = (IndexSelectionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement IndexSelectionListener");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Needs arguments that hold a ReaderState under this key; without them getSkin is called
        // on null and throws NullPointerException.
        ReaderState readerState = (ReaderState) getArguments().getSerializable(ReaderState.BUNDLE_READER_STATE);
        mSkin = readerState.getSkin();
        return makeViewForStyle(inflater, container);
    }

    private View makeViewForStyle(LayoutInflater inflater, ViewGroup container) {
        // The layout resource is fixed; only the holder's bind step adapts the view to the skin.
        View view = inflater.inflate(R.layout.categories_menu_light, container, false);
        mViewHolder.create(view);
        // The root also sends clicks here; its id matches neither case, so a tap on it just
        // dismisses the menu.
        view.setOnClickListener(this);
        view.findViewById(R.id.table_of_contents).setOnClickListener(this);
        view.findViewById(R.id.bookmark).setOnClickListener(this);
        mViewHolder.bind(mSkin);
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.table_of_contents:
                mSelectionListener.onTableOfContentsItem();
                break;

            case R.id.bookmark:
                mSelectionListener.onBookMarkItem();
                break;
        }
        // Runs after every click, so the menu closes both after a forwarded selection and after a
        // tap on the root.
        BookMenu.this.dismiss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        mActivity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
        super.onDismiss(dialog);
    }

    /**
     * Used to provide functionality for TOC and bookmark item clicks.
     */
    public interface IndexSelectionListener {
        void onTableOfContentsItem();

        void onBookMarkItem();
    }

}
