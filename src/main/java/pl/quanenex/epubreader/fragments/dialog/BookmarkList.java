/*
 * Lists the current book's bookmarks in a styled dialog and reports the one the user picks.
 * onCreateView reads a page map from the arguments and then hands off to the base dialog. setView
 * colours the header texts, builds the adapter from BookmarkTable's bookmarks for mBookId together
 * with mRefs, the page map and the font colour, and sets the category name. A tapped item is
 * passed to each registered listener before the dialog dismisses itself.
 */
package pl.quanenex.epubreader.fragments.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import pl.quanenex.epubreader.R;
import pl.quanenex.epubreader.activity.state.BookState;
import pl.quanenex.epubreader.adapter.BookmarkListAdapter;
import pl.quanenex.epubreader.fragments.dialog.base.CommonFragmentDialog;
import pl.quanenex.epubreader.listener.OnLinkToPageClickListener;
import pl.quanenex.epubreader.model.Bookmark;
import pl.quanenex.epubreader.model.BookmarkTable;

public class BookmarkList extends CommonFragmentDialog implements AdapterView.OnItemClickListener {

    /**
     * Read from the arguments under BookState.BUNDLE_BOOKMARK_PAGES_MAP and handed unchanged to
     * the adapter.
     */
    private TreeMap<String, Integer> mBookmarkPages;

    /**
     * Each registration adds an entry, so an object registered twice is notified twice per click.
     */
    private List<OnLinkToPageClickListener> listeners = new ArrayList<>();

    /**
     * Created in setView; onItemClick looks up the tapped bookmark in it by position.
     */
    private BookmarkListAdapter mAdapter;

    public void setOnBookmarkClickedListener(OnLinkToPageClickListener onBookmarkClickedListener) {
        // A null added here is only reached in notifyBookMarkClicked, where calling it throws
        // NullPointerException.
        this.listeners.add(onBookmarkClickedListener);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setStyle(STYLE_NO_TITLE, R.style.OptionsMenuAnimation);
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Unchecked cast: the argument must be a TreeMap from String to Integer. It is read before
        // the base view is created.
        mBookmarkPages = (TreeMap<String, Integer>) getArguments().getSerializable(BookState.BUNDLE_BOOKMARK_PAGES_MAP);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Listeners are called first and the dialog closes afterwards.
        notifyBookMarkClicked(mAdapter.getItem(position));
        dismiss();
    }

    @Override
    protected void setView(ViewGroup contentView, int layoutColor) {
        // Base setup runs before the texts are recoloured and the list is filled.
        super.setView(contentView, layoutColor);
        setupStyleContent(contentView);

        ListView bookmarkListView = (ListView) contentView.findViewById(R.id.dialog_list);
        bookmarkListView.setOnItemClickListener(this);
        // Fetched once for each view setup, so the list does not change while the dialog is shown.
        List<Bookmark> bookmarks = BookmarkTable.getInstance().getAllBookmarksForBook(mBookId);
        mAdapter = new BookmarkListAdapter(getActivity(), bookmarks, mRefs, mBookmarkPages, getFontColor());
        bookmarkListView.setAdapter(mAdapter);
        setCategoryName(getString(R.string.bookmarks));
    }


    private void setupStyleContent(View contentView) {
        // One font colour is applied to all three header texts: category name, book title and
        // close label.
        int textColor = getFontColor();

        TextView tvTitle = (TextView) contentView.findViewById(R.id.dialog_category_name);
        tvTitle.setTextColor(textColor);

        TextView tvBookTitle = (TextView) contentView.findViewById(R.id.dialog_titule);
        tvBookTitle.setTextColor(textColor);

        TextView tvClose = (TextView) contentView.findViewById(R.id.dialog_close);
        tvClose.setTextColor(textColor);
    }


    private void notifyBookMarkClicked(Bookmark bookMark) {
        // Called in registration order; with no listeners a tap only closes the dialog.
        for (OnLinkToPageClickListener listener : listeners) {
            listener.onBookmarkClick(bookMark);
        }
    }

}
