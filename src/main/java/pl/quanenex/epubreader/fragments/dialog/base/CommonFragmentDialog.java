/*
 * Hosts a dialog for a book being read: `onCreateView` reads the `ReaderState` and book id from
 * the fragment arguments. It also builds a full-screen `RelativeLayout` and picks a font colour
 * and a background colour from the reader skin. It then inflates the shared dialog layout and lets
 * `setView` fill in the background, the close button and the book title. The book and its
 * table-of-contents references come from `setBook` before the view is built. They are carried
 * across recreation through the instance-state bundle.
 */
package pl.quanenex.epubreader.fragments.dialog.base;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import nl.siegmann.epublib.domain.Book;

import pl.quanenex.epubreader.R;
import pl.quanenex.epubreader.activity.state.BookState;
import pl.quanenex.epubreader.activity.state.ReaderState;
import pl.quanenex.epubreader.book.ExtendedTOCReference;
import pl.quanenex.epubreader.styles.Skin;

public abstract class CommonFragmentDialog extends DialogFragment implements View.OnClickListener {
	
	private static final String BOOK_STATE_KEY = "CommonFragmentDialog:Book";
	
	private static final String REFERENCES_STATE_KEY = "CommonFragmentDialog:References";
	
	/**
	 * Starts as an empty list, so `getTOCReference` returns an empty list rather than null before
	 * `setBook` or a restore.
	 */
	protected List<ExtendedTOCReference>	mRefs = new ArrayList<ExtendedTOCReference>();
	
	private int						mFontColor;
	
	private Skin readerDialogStyle;
	
	private RelativeLayout			mDialog;
	
	protected Book					mBook;
	
	protected ReaderState			readerState;
	
	protected String 				mBookId;

	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
		// The arguments must hold a `ReaderState` under its bundle key; its skin is the only input
		// `makeViewForStyle` uses to choose colours.
		readerState = (ReaderState) getArguments().getSerializable( ReaderState.BUNDLE_READER_STATE );
		mBookId = getArguments().getString( BookState.BUNDLE_BOOK_ID );
		mDialog = new RelativeLayout( getActivity() );
		mDialog.setLayoutParams( new ViewGroup.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT ) );
		readerDialogStyle = readerState.getSkin();
		
		// Restores only when both keys are present, which `onSaveInstanceState` writes together;
		// otherwise the book and references passed to `setBook` stay in place.
		if( savedInstanceState != null && savedInstanceState.containsKey( BOOK_STATE_KEY ) && savedInstanceState.containsKey( REFERENCES_STATE_KEY ) ) {
			mBook = (Book) savedInstanceState.getSerializable( BOOK_STATE_KEY );
			mRefs = (List<ExtendedTOCReference>) savedInstanceState.getSerializable( REFERENCES_STATE_KEY );
		}
		
		return makeViewForStyle( inflater, container );
	}
	
	@Override
	public void onSaveInstanceState( Bundle outState ) {
		super.onSaveInstanceState( outState );
		outState.putSerializable( BOOK_STATE_KEY, mBook );
		// The cast requires the references list to be serializable, for example the default
		// `ArrayList`.
		outState.putSerializable( REFERENCES_STATE_KEY, (Serializable) mRefs );
	}
	
	private View makeViewForStyle( LayoutInflater inflater, ViewGroup container ) {
		int secondColor;
		// Any skin other than `NIGHT` or `SEPIA` uses the day colours. `mFontColor` is only set
		// here, so `getFontColor` reads zero until the view has been built.
		switch( readerDialogStyle ) {
			case DAY:
				mFontColor = getColor( R.color.light_front );
				secondColor = getColor( R.color.white_view_secound_color );
				break;
			case NIGHT:
				mFontColor = getColor( R.color.dark_front );
				secondColor = getColor( R.color.dark_view_secound_color );
				break;
			case SEPIA:
				mFontColor = getColor( R.color.sepia_front );
				secondColor = getColor( R.color.sepia_view_secound_color );
				break;
			default:
				mFontColor = getColor( R.color.light_front );
				secondColor = getColor( R.color.white_view_secound_color );
				break;
		}
		// Clearing first keeps a second call from stacking another copy of the layout inside the
		// same host.
		mDialog.removeAllViews();
		mDialog.addView( inflater.inflate( R.layout.common_fragment_dialog, mDialog, false ) );
		// `mBook` must already be set, because `setView` puts its title into the header.
		setView( mDialog, secondColor );
		
		return mDialog;
	}
	
	public List<ExtendedTOCReference> getTOCReference() {
		return mRefs;
	}
	
	public String getChapterName( int position ) {
		// Positions past the end are clamped to the last reference: position 7 with 5 references
		// reads index 4. The list must not be empty.
		return mRefs.get( Math.min( position, mRefs.size() - 1 ) ).getTocReference().getTitle();
	}
	
	public void setBook( Book book, List<ExtendedTOCReference> refs ) {
		mBook = book;
		mRefs = refs;
	}
	
	/**
	 * Subclasses override this to fill their own content, calling it to keep the shared
	 * background, close handling and title.
	 */
	protected void setView( ViewGroup parent, int secondColor ) {
		mDialog.findViewById( R.id.common_fragment_dialog_bg ).setBackgroundColor( secondColor );
		mDialog.findViewById( R.id.dialog_close ).setOnClickListener( this );
		( (TextView) mDialog.findViewById( R.id.dialog_titule ) ).setText( mBook.getTitle() );
	}
	
	protected int getFontColor() {
		return mFontColor;
	}
	
	public int getColor( int id ) {
		return getResources().getColor( id );
	}
	
	/**
	 * Works only after `onCreateView` has built the layout.
	 */
	public void setCategoryName( String name ) {
		( (TextView) mDialog.findViewById( R.id.dialog_category_name ) ).setText( name );
	}
	
	@Override
	public void onClick( View v ) {
		switch( v.getId() ) {
			case R.id.dialog_close:
				dismiss();
				break;
			default:
				break;
		}
	}
	
}
