package pl.quanenex.epubreader.adapter;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import pl.quanenex.epubreader.R;
import pl.quanenex.epubreader.listener.OnActionModeListener;

/**
 * Edit mode of the shelf: while the action mode lives, taps on books select them, and the menu's
 * items go to the listener.
 */
public class ShelfEditActionMode implements ActionMode.Callback {

    private ShelfBooksAdapter mAdapter;
    private OnActionModeListener mListener;

    public ShelfEditActionMode(ShelfBooksAdapter adapter, OnActionModeListener listener) {
        mAdapter = adapter;
        mListener = listener;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        mode.getMenuInflater().inflate(R.menu.shelf_edit_mode, menu);
        mAdapter.setEditMode(true);
        // Returning true lets the mode start.
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // False tells the framework that the menu was left unchanged on refresh.
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        // The listener's result is passed back as it is; true marks the tap as handled.
        return mListener.onOptionsItemModeSelected(mode, item);
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Also clears the selection.
        mAdapter.setEditMode(false);
    }
}
