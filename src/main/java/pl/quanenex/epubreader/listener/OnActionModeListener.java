package pl.quanenex.epubreader.listener;

import android.view.ActionMode;
import android.view.MenuItem;

/**
 * Listener for clicks of the action mode menu items.
 */
public interface OnActionModeListener {
    boolean onOptionsItemModeSelected(ActionMode mode, MenuItem item);
}
