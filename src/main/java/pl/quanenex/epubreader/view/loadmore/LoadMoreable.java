/*
 * Contract for a list view that requests more items through an OnLoadMoreListener, takes each
 * batch with a has-more flag in onFinishLoading, and can be cleared or told a load failed.
 */
package pl.quanenex.epubreader.view.loadmore;

import android.widget.AdapterView;

import java.util.List;

import pl.quanenex.epubreader.adapter.RefreshableBaseListAdapter;

public interface LoadMoreable {
	public void onFinishLoading(boolean hasMoreItems, List<? extends Object> newItems);
	public boolean isLoading();
	public void setHasMoreItems(boolean hasMoreItems);
	void setAdapter(RefreshableBaseListAdapter adapter);
	void setLoadMoreListener(OnLoadMoreListener loadMoreListener);
	void clearData();
	void onFailureLoading();
	void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener);
}
