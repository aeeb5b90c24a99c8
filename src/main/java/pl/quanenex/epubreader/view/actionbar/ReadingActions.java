package pl.quanenex.epubreader.view.actionbar;

/**
 * The Interface ReadingActions.
 */
public interface ReadingActions {

	/**
	 * On book menu click.
	 */
	public void onBookMenuClick();

	/**
	 * On back pressed.
	 */
	public void onBackPressed();

	/**
	 * On reader options click.
	 */
	public void onReaderOptionsClick();

	/**
	 * On add bookmark.
	 */
	public void onAddBookmark();

	/**
	 * On remove bookmark.
	 */
	public void onRemoveBookmark();
}
