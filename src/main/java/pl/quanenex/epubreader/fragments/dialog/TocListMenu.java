package pl.quanenex.epubreader.fragments.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import pl.quanenex.epubreader.R;
import pl.quanenex.epubreader.adapter.TocListAdapter;
import pl.quanenex.epubreader.fragments.dialog.base.CommonFragmentDialog;
import pl.quanenex.epubreader.listener.OnLinkToPageClickListener;
import pl.quanenex.epubreader.model.Chapter;

/**
 * Table of contents of the open book; a tap goes to the chapter's page and closes the dialog.
 */
public class TocListMenu extends CommonFragmentDialog implements AdapterView.OnItemClickListener {

    private OnLinkToPageClickListener mListener;

    private List<Chapter> mChapters = new ArrayList<Chapter>();

    private TocListAdapter mAdapter;

    public void setOnLinkToPageClickListener(OnLinkToPageClickListener listener) {
        mListener = listener;
    }

    public void setChapters(List<Chapter> chapters) {
        // Null becomes an empty list, so setView never copies null.
        mChapters = chapters == null ? new ArrayList<Chapter>() : chapters;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setStyle(STYLE_NO_TITLE, R.style.OptionsMenuAnimation);
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The chapter offset is a 1-based book page, while the listener takes a 0-based one.
        int page = mAdapter.getItem(position).getChapterOffset() - 1;
        // Example: offset 1 gives page 0, and offset 0 gives -1, which Math.max raises to 0.
        // Without a listener the tap only closes the dialog.
        if (mListener != null) {
            mListener.onTocItemClick(Math.max(page, 0));
        }
        dismiss();
    }

    @Override
    protected void setView(ViewGroup contentView, int layoutColor) {
        super.setView(contentView, layoutColor);
        // The header texts and the list rows all share the dialog's font colour.
        int textColor = getFontColor();
        ((TextView) contentView.findViewById(R.id.dialog_category_name)).setTextColor(textColor);
        ((TextView) contentView.findViewById(R.id.dialog_titule)).setTextColor(textColor);
        ((TextView) contentView.findViewById(R.id.dialog_close)).setTextColor(textColor);

        ListView tocListView = (ListView) contentView.findViewById(R.id.dialog_list);
        tocListView.setOnItemClickListener(this);
        mAdapter = new TocListAdapter(getActivity(), textColor);
        // The adapter gets its own copy, so later changes to the caller's list do not reach the
        // rows on screen.
        mAdapter.refreshData(new ArrayList<Chapter>(mChapters));
        tocListView.setAdapter(mAdapter);
        setCategoryName(getString(R.string.table_of_content));
    }
}
