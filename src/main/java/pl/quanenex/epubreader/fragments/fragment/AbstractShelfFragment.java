/*
 * Shows the user's shelf of books as a list or a grid, grouped by catalogs offered through the
 * action bar's navigation list. Subclasses build the catalogs adapter asynchronously. Choosing a
 * catalog passes its books through the sorter into `refreshBookList`. That method fills the
 * all-books and filtered lists and resets the selection flags. Search narrows the filtered list.
 * The edit action mode acts on the books whose flags are set. On resume, the fragment rebuilds the
 * catalogs and starts a user-data sync, which it cancels on pause. Download, sync and
 * folder-change callbacks rebuild the catalogs again.
 */
package pl.quanenex.epubreader.fragments.fragment;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import pl.quanenex.epubreader.R;
import pl.quanenex.epubreader.activity.MainLabbyActivity;
import pl.quanenex.epubreader.activity.ReadingActivity;
import pl.quanenex.epubreader.adapter.BookCatalogsAdapter;
import pl.quanenex.epubreader.adapter.ShelfBooksAdapter;
import pl.quanenex.epubreader.adapter.ShelfEditActionMode;
import pl.quanenex.epubreader.debug.MyLog;
import pl.quanenex.epubreader.fragments.fragment.base.CommonShelfFragment;
import pl.quanenex.epubreader.fragments.logic.BookDownloader;
import pl.quanenex.epubreader.fragments.logic.BooksSorter;
import pl.quanenex.epubreader.listener.BookDecompressListener;
import pl.quanenex.epubreader.listener.ChangeFolderListener;
import pl.quanenex.epubreader.listener.CreateCatalogsListener;
import pl.quanenex.epubreader.listener.OnActionModeListener;
import pl.quanenex.epubreader.listener.OnMyShelfAdapterListener;
import pl.quanenex.epubreader.model.BasicCatalog;
import pl.quanenex.epubreader.model.BookDB;
import pl.quanenex.epubreader.model.BookDBTable;
import pl.quanenex.epubreader.model.BooksSortType;
import pl.quanenex.epubreader.model.Catalog;
import pl.quanenex.epubreader.model.CatalogType;
import pl.quanenex.epubreader.sync.DownloadListener;
import pl.quanenex.epubreader.sync.ResetReadingStatsTask;
import pl.quanenex.epubreader.sync.SyncFinishListener;
import pl.quanenex.epubreader.sync.SyncItemsForBookTask;
import pl.quanenex.epubreader.sync.SynchronizeUserData;
import pl.quanenex.epubreader.utils.SharedPreferencesHelper;
import pl.quanenex.epubreader.view.DeleteAlertDialog;

public abstract class AbstractShelfFragment extends CommonShelfFragment implements OnMyShelfAdapterListener,
		ActionBar.OnNavigationListener, OnActionModeListener, CreateCatalogsListener, ChangeFolderListener,
		BookDecompressListener, ShelfView, DownloadListener, SyncFinishListener {
	
	public static final String TAG = AbstractShelfFragment.class.getSimpleName();
	
	/**
	 * Sorted books of the current catalog; search always filters from this list.
	 */
	private List<BookDB> mMyAllShelfBooks = new ArrayList<BookDB>();
	
	/**
	 * Books currently shown. It is cleared and refilled in place, never replaced, because this
	 * same list object is given to each new `ShelfBooksAdapter`.
	 */
	private List<BookDB> mMyFilteredShelfBooks = new ArrayList<BookDB>();
	
	/**
	 * One flag per position of the filtered list. It stays null until the first refresh and is
	 * replaced with a fresh all-false array whenever the filtered list changes.
	 */
	boolean[] mSelectedBooks;
	
	private BookCatalogsAdapter mCatalogsAdapter;
	
	private TextView						mNoItemsFound;
	
	/**
	 * Message shown when the list is empty; each catalog selection replaces it according to
	 * catalog type and login state.
	 */
	private int							mNoItemsResInfo = R.string.shelf_not_found_books_in_catalog;
	
	private ListView						mListView;
	
	private ShelfBooksAdapter				mAdapter;
	
	private BookDownloader mBookDownloader;
	
	private SynchronizeUserData syncTask;
	
	private SharedPreferencesHelper mSharedPreferencesHelper;
	
	private BooksSorter						mBooksSorter;
	
	protected abstract String getSortPrefsKey();
	
	protected abstract void gemiusSendHit();
	
	protected abstract int getAdapterMode();
	
	protected abstract void saveAdapterMode( int mode );
	
	protected abstract void createAsyncCatalogsAdapter( CreateCatalogsListener listener );
	
	protected abstract int getNoItemsTextResId( CatalogType catalogType, boolean logged );
	
	@Override
	protected int layoutId() {
		return R.layout.common_lobby_fragment;
	}
	
	@Override
	public void onAttach( Activity activity ) {
		super.onAttach( activity );
		mSharedPreferencesHelper = SharedPreferencesHelper.getInstance( activity );
		mBookDownloader = new BookDownloader( mActivity );
		// Sorting starts by title; the subclass key lets each shelf keep its own sort setting.
		mBooksSorter = new BooksSorter( mActivity, getSortPrefsKey(), BooksSortType.BY_TITLE );
	}
	
	@Override
	protected void initLayout( ViewGroup layout ) {
		setHasOptionsMenu( true );
		gemiusSendHit();
		mNoItemsFound = (TextView) layout.findViewById( R.id.noItemsFound );
		mListView = (ListView) layout.findViewById( R.id.book_list );
		setAdapterForList( mActivity, getAdapterMode() );
	}
	
	@Override
	public void onCreateOptionsMenu( Menu menu, MenuInflater inflater ) {
		super.onCreateOptionsMenu( menu, inflater );
		
		MenuItem searchItem = menu.findItem( R.id.menu_search_book );
		searchItem.setOnActionExpandListener( bookFinderHelper );
		
		SearchView searchView = (SearchView) searchItem.getActionView();
		searchView.setOnQueryTextListener( bookFinderHelper );
		
		// Marks the menu entry of the current sort type as checked, so the menu matches the sorter
		// after recreation.
		MenuItem sortMenuItem = menu.findItem( mBooksSorter.getCurrentSortType().getMenuItemId() );
		sortMenuItem.setChecked( true );
		
		boolean listMode = getAdapterMode() == ShelfBooksAdapter.MY_SHELF_LIST_MODE;
		MenuItem listGridMenuItems = menu.findItem( R.id.menu_list_grid_mode );
		listGridMenuItems.setTitle( listMode ? R.string.grid_view : R.string.list_view );
	}
	
	private void sync( SyncFinishListener listener ) {
		// A new sync starts only when none exists, the previous one finished, or it belongs to
		// another user. A sync already running for this user is left alone. The flag passed is
		// true when the local book table is empty.
		if( syncTask == null || syncTask.isFinished() || syncTask.isSyncForAnotherUser() ) {
			syncTask = new SynchronizeUserData( mActivity, !BookDBTable.getInstance().hasBooks() );
			syncTask.setListener( listener );
			syncTask.execute();
		}
	}
	
	@Override
	public void populateCatalogsList( List<Catalog> catalogs ) {
	}
	
	@Override
	public void populateBooksList( List<BookDB> books ) {
	}
	
	@Override
	public void onPause() {
		super.onPause();
		if( syncTask != null ) {
			syncTask.cancel( true );
		}
	}
	
	@Override
	public void onDownloadFinished() {
		createAsyncCatalogsAdapter( this );
	}
	
	@Override
	public void onSyncFinish() {
		createAsyncCatalogsAdapter( this );
	}
	
	@Override
	public void onResume() {
		super.onResume();
		createAsyncCatalogsAdapter( this );
		sync( this );
		// A catalogs adapter from an earlier load is reattached at once, while the fresh one built
		// above replaces it in `onCatalogsAdapterCreated`.
		if( mCatalogsAdapter != null && !mCatalogsAdapter.isEmpty() ) {
			mActionBar.setListNavigationCallbacks( mCatalogsAdapter, this );
		}
	}
	
	@Override
	public void onChangedBookFolder() {
		createAsyncCatalogsAdapter( this );
	}
	
	@Override
	public boolean onOptionsItemSelected( MenuItem item ) {
		boolean consumed = true;
		
		switch( item.getItemId() ) {
			case android.R.id.home:
				mActivity.toggleMenu();
				break;
			case R.id.menu_edit_mode:
				mActivity.startActionMode( new ShelfEditActionMode( mAdapter, this ) );
				break;
			case R.id.menu_filter_books_to_download:
				// The check mark is toggled first, and its new state switches the to-download
				// filter before the list is re-sorted.
				item.setChecked( !item.isChecked() );
				mBooksSorter.setFilterIsActive( item.isChecked() );
				refreshBookList( mBooksSorter.sort() );
				break;
			case R.id.menu_list_grid_mode:
				int toggledAdapterMode = toggleListGridMode();
				boolean listMode = toggledAdapterMode == ShelfBooksAdapter.MY_SHELF_LIST_MODE;
				item.setTitle( listMode ? R.string.grid_view : R.string.list_view );
				break;
			case R.id.menu_sort_by_author:
				changeSortType( BooksSortType.BY_AUTHOR );
				item.setChecked( true );
				break;
			case R.id.menu_sort_by_last_read:
				changeSortType( BooksSortType.BY_LAST_READ );
				item.setChecked( true );
				break;
			case R.id.menu_sort_by_title:
				changeSortType( BooksSortType.BY_TITLE );
				item.setChecked( true );
				break;
			case R.id.menu_sort_by_remined:
				changeSortType( BooksSortType.BY_REMINDED );
				item.setChecked( true );
				break;
			default:
				consumed = false;
				break;
		}
		return consumed;
	}
	
	@Override
	public boolean onOptionsItemModeSelected( ActionMode mode, MenuItem item ) {
		boolean consumed = true;
		List<BookDB> selectedBooks = getSelectedBookList();
		
		boolean selectAll = item.getItemId() == R.id.menu_mode_select_all;
		boolean selectedBooksIsEmpty = selectedBooks.isEmpty();
		
		// Without a selection, every item except select-all shows a message and returns false, so
		// no action runs on an empty list.
		if( !selectAll && selectedBooksIsEmpty ) {
			Toast.makeText( mActivity, R.string.no_book_selected, Toast.LENGTH_LONG ).show();
			return false;
		}
		
		switch( item.getItemId() ) {
			case R.id.menu_mode_delete_selected:
				removeSelectedBooks( selectedBooks );
				mode.finish();
				break;
			case R.id.menu_mode_close_books:
				closeSelectedBooks( selectedBooks );
				mode.finish();
				break;
			case R.id.menu_mode_reset_stats:
				resetStatsInSelectedBooks( selectedBooks );
				// Catalogs are rebuilt because reset statistics can change the books or the order
				// they show in.
				createAsyncCatalogsAdapter( this );
				mode.finish();
				break;
			case R.id.menu_mode_select_all:
				setSelectOnAllItems( true );
				break;
			default:
				consumed = false;
				break;
		}
		
		return consumed;
	}
	
	private void changeSortType( BooksSortType sortType ) {
		mBooksSorter.changeSortType( sortType );
		refreshBookList( mBooksSorter.sort() );
	}
	
	/**
	 * Progress is reset on the in-memory books right away so the adapter redraws them at once,
	 * while the task handles the rest in the background.
	 */
	private void resetStatsInSelectedBooks( List<BookDB> books ) {
		for( BookDB book : books ) {
			book.getReadingProgress().reset();
		}
		new ResetReadingStatsTask( mActivity, books ).execute();
		setSelectOnAllItems( false );
		mAdapter.notifyDataSetChanged();
	}
	
	private void closeSelectedBooks( List<BookDB> books ) {
		for( BookDB book : books ) {
			book.closeBook( mActivity );
		}
		createAsyncCatalogsAdapter( this );
		setSelectOnAllItems( false );
	}
	
	/**
	 * Nothing is removed unless the user confirms the dialog. Removal then rebuilds the catalogs,
	 * clears the selection and updates the empty-list message.
	 */
	private void removeSelectedBooks( final List<BookDB> books ) {
		DeleteAlertDialog removeDialog = new DeleteAlertDialog( mActivity, new DeleteAlertDialog.OnPositiveButtonSelectListener() {
			
			@Override
			public void onPositive() {
				for( BookDB book : books ) {
					book.removeBook( mActivity );
				}
				createAsyncCatalogsAdapter( AbstractShelfFragment.this );
				setSelectOnAllItems( false );
				checkAmountBooks();
			}
		} );
		removeDialog.show();
	}
	
	private int toggleListGridMode() {
		int currentMode = mAdapter.getAdapterMode();
		boolean isListMode = currentMode == ShelfBooksAdapter.MY_SHELF_LIST_MODE;
		// List mode switches to grid and any other mode switches to list. The choice is saved, the
		// adapter is rebuilt with the current filtered list and flags, and a hit is sent again.
		int modeToSet = isListMode ? ShelfBooksAdapter.MY_SHELF_GRID_MODE : ShelfBooksAdapter.MY_SHELF_LIST_MODE;
		saveAdapterMode( modeToSet );
		setAdapterForList( mActivity, modeToSet );
		gemiusSendHit();
		return modeToSet;
	}
	
	private void setAdapterForList( MainLabbyActivity activity, int mode ) {
		mAdapter = new ShelfBooksAdapter( activity, mode, sharedPreferencesHelper.getCurrentAppearance(),
				mMyFilteredShelfBooks, mSelectedBooks, mListView );
		mAdapter.setShelfAdapterListener( this );
		mListView.setAdapter( mAdapter );
	}
	
	private void checkAmountBooks() {
		mNoItemsFound.setText( mNoItemsResInfo );
		// With no adapter or an empty one, the message is shown; otherwise it is hidden.
		boolean emptyList = mAdapter == null || mAdapter.isEmpty();
		int visibility = emptyList ? View.VISIBLE : View.GONE;
		mNoItemsFound.setVisibility( visibility );
	}
	
	private void setSelectOnAllItems( boolean select ) {
		if( mSelectedBooks != null ) {
			Arrays.fill( mSelectedBooks, select );
		}
		// The adapter is told as well, since it may hold its own selection state.
		mAdapter.setSelectedListItems( select );
	}
	
	/**
	 * Requires a refresh to have run so the flags exist. Flags and filtered books share positions:
	 * flags {false, true, true} over books A, B, C give [B, C].
	 */
	public List<BookDB> getSelectedBookList() {
		int length = mSelectedBooks.length;
		List<BookDB> selectedBookList = new ArrayList<BookDB>();
		for( int i = 0; i < length; i++ ) {
			if( mSelectedBooks[i] ) {
				selectedBookList.add( mMyFilteredShelfBooks.get( i ) );
			}
		}
		return selectedBookList;
	}
	
	@Override
	public void onDecompressFinished( BookDB book ) {
		Intent intent = new Intent( mActivity, ReadingActivity.class );
		intent.putExtra( ReadingActivity.EXTRA_BOOK_ID, book.getId() );
		// Because of this flag, the reading screen is not kept in the back stack once the user
		// leaves it.
		intent.addFlags( Intent.FLAG_ACTIVITY_NO_HISTORY );
		startActivity( intent );
	}
	
	@Override
	public void onLongClickListenerInListView() {
		mActivity.startActionMode( new ShelfEditActionMode( mAdapter, this ) );
	}
	
	@Override
	public void onClickBookItem( BookDB book ) {
		// A downloaded book first syncs its items and then opens through `onDecompressFinished`; a
		// book that is not downloaded goes to the downloader, anchored to the list view.
		if( book.isDownloaded() ) {
			new SyncItemsForBookTask( mActivity, this ).execute( book );
		} else {
			mBookDownloader.tryDownloadBook( book, mListView, this );
		}
	}
	
	public void setAllBooksAndFilterBooks( List<BookDB> allBooks ) {
		mBooksSorter.setBooks( allBooks );
		refreshBookList( mBooksSorter.sort() );
	}
	
	private void refreshBookList( List<BookDB> allBooks ) {
		mMyAllShelfBooks.clear();
		// The old list is cleared and then replaced by an independent copy of the sorted books.
		mMyAllShelfBooks = new ArrayList<BookDB>( allBooks );
		
		mMyFilteredShelfBooks.clear();
		mMyFilteredShelfBooks.addAll( allBooks );
		// Every refresh drops the selection, because positions may have changed.
		mSelectedBooks = new boolean[allBooks.size()];
		
		if( mAdapter != null ) {
			mAdapter.setSelectedBooks( mSelectedBooks );
			mAdapter.notifyDataSetChanged();
		}
		
		checkAmountBooks();
	}
	
	@Override
	public void onCatalogsAdapterCreated( BookCatalogsAdapter adapter ) {
		mCatalogsAdapter = adapter;
		// The navigation list is installed only while the fragment has a view; otherwise
		// `onResume` installs the stored adapter later.
		if( getView() != null ) {
			mActionBar.setListNavigationCallbacks( adapter, this );
		}
	}
	
	@Override
	public boolean onNavigationItemSelected( int position, long itemId ) {
		BasicCatalog catalog = mCatalogsAdapter.getItem( position );
		CatalogType currentCatalogType = catalog.getType();
		// The empty-list message is chosen before the books are loaded, so `checkAmountBooks` in
		// the refresh shows the right text.
		mNoItemsResInfo = getNoItemsTextResId( currentCatalogType, mSharedPreferencesHelper.isLogged() );
		setAllBooksAndFilterBooks( catalog.getBooks() );
		return false;
	}
	
	@Override
	protected void filteredBooksByPhrase( String searchPhrase ) {
		mMyFilteredShelfBooks.clear();
		for( BookDB book : mMyAllShelfBooks ) {
			// A null or empty phrase keeps every book. Otherwise author or title must contain it
			// ignoring case: "PEACE" matches the title "War and Peace". A null author or title
			// does not match.
			if( StringUtils.isNotEmpty( searchPhrase ) ) {
				String author = book.getAuthor();
				String title = book.getTitle();
				MyLog.d( TAG, searchPhrase + " " + author + " " + title );
				if( StringUtils.containsIgnoreCase( author, searchPhrase )
						|| StringUtils.containsIgnoreCase( title, searchPhrase ) ) {
					mMyFilteredShelfBooks.add( book );
				}
			} else {
				mMyFilteredShelfBooks.add( book );
			}
		}
		// Flags follow the filtered list's positions, so the selection starts again at its size.
		mSelectedBooks = new boolean[mMyFilteredShelfBooks.size()];
		mAdapter.setSelectedBooks( mSelectedBooks );
		checkAmountBooks();
		mAdapter.notifyDataSetChanged();
	}
	
}
