/*
 * Callback for a LoadMoreable view to request the next batch of items.
 */
package pl.quanenex.epubreader.view.loadmore;

public interface OnLoadMoreListener {
	public abstract void onLoadMore();
}
