/*
 * Abstract list adapter for action-bar navigation that carries a title, which stays null until
 * setTitle is called; subclasses supply the row holders and the navigation callback.
 */
package pl.quanenex.epubreader.adapter;

import android.app.ActionBar;
import android.content.Context;

import java.util.List;

public abstract class NavigationAdapter<T> extends RefreshableBaseListAdapter<T> implements ActionBar.OnNavigationListener {

    private String mTitle;

    public NavigationAdapter(Context context, List<T> data) {
        super(context, data);
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }
}
