package pl.quanenex.epubreader.view.actionbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import pl.quanenex.epubreader.R;
import pl.quanenex.epubreader.styles.Skin;
import pl.quanenex.epubreader.view.popup.ManualPopupWindow;

/**
 * The Class ReadingActionBar.
 */
public class ReadingActionBar extends FrameLayout implements View.OnClickListener {

	/** The back btn. */
	private ImageView mBackBtn;

	/** The book menu btn. */
	private ImageView mBookMenuBtn;

	/** The reader options btn. */
	private ImageView mReaderOptionsBtn;

	/** The bookmark btn. */
	private ImageView mBookmarkBtn;

	/** The info btn. */
	private ImageView mInfoBtn;

	/** The shadow view. */
	private View mActionBarShadow;

	/** The action bar container. */
	private View mActionBarContent;

	/** The title book tv. */
	private TextView mTitleBookTv;

	/** The reading actions. */
	private ReadingActions mReadingActions;

	/** The bookmark marker. */
	private ImageView mMarkerIv;

	/** The manual popup. */
	private ManualPopupWindow mManualPopup;

	/**
	 * Instantiates a new reading action bar.
	 * 
	 * @param context
	 *            the context
	 */
	public ReadingActionBar(Context context) {
		super(context);
		// Reading bar with navigation, options, info and bookmark buttons; the host context must
		// implement ReadingActions.
		init(context);
	}

	/**
	 * Instantiates a new reading action bar.
	 * 
	 * @param context
	 *            the context
	 * @param attrs
	 *            the attrs
	 */
	public ReadingActionBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * Inits the view.
	 * 
	 * @param context
	 *            the context
	 */
	private void init(Context context) {
		// The cast fails with ClassCastException if the context does not implement ReadingActions.
		mReadingActions = (ReadingActions) context;
		// The layout is inflated before registerViews, since findViewById finds nothing until
		// then.
		inflate(context, R.layout.reading_action_bar, this);
		registerViews();
		setListeners();
	}

	/**
	 * Register views.
	 */
	private void registerViews() {
		mActionBarShadow = findViewById(R.id.shadow_view);
		mActionBarContent = findViewById(R.id.action_bar_container);
		mTitleBookTv = (TextView) findViewById(R.id.title_book_tv);
		mBackBtn = (ImageView) findViewById(R.id.back_btn);
		mBookMenuBtn = (ImageView) findViewById(R.id.book_menu_btn);
		mReaderOptionsBtn = (ImageView) findViewById(R.id.reader_options_btn);
		mBookmarkBtn = (ImageView) findViewById(R.id.bookmark_btn);
		mInfoBtn = (ImageView) findViewById(R.id.info_btn);
		mMarkerIv = (ImageView) findViewById(R.id.bookmark_marker);

		// The popup is anchored to the info button, so it is created only after that button is
		// looked up.
		mManualPopup = new ManualPopupWindow(getContext(), mInfoBtn);

	}

	/**
	 * Sets the listeners.
	 */
	private void setListeners() {
		mBackBtn.setOnClickListener(this);
		mInfoBtn.setOnClickListener(this);
		mBookMenuBtn.setOnClickListener(this);
		mReaderOptionsBtn.setOnClickListener(this);
		mBookmarkBtn.setOnClickListener(this);
		mMarkerIv.setOnClickListener(this);
	}

	/**
	 * Change skin.
	 * 
	 * @param skin
	 *            the skin
	 */
	public void changeSkin(Skin skin) {
		mActionBarContent.setBackgroundResource(skin.getActionBarBackgroundColorId());
		mTitleBookTv.setTextColor(skin.getFontColor(getContext()));
		mBackBtn.setImageResource(skin.getActionBackIconId());
		mBookMenuBtn.setImageResource(skin.getActionBookMenuIconId());
		mReaderOptionsBtn.setImageResource(skin.getActionOptionsIconId());
		mBookmarkBtn.setImageResource(skin.getActionBookMarkIconId());
	}

	/**
	 * Sets the title.
	 * 
	 * @param title
	 *            the new title
	 */
	public void setTitle(String title) {
		mTitleBookTv.setText(title);
	}

	/**
	 * Settle book marker.
	 * 
	 * @param visible
	 *            whether the marker should be shown
	 */
	public void settleBookMarker(boolean visible) {
		// Acts only on a real change, so repeated calls with the same value do not replay the
		// animation.
		boolean showBookMarker = visible && mMarkerIv.getVisibility() != VISIBLE;
		boolean hideBookMarker = !visible && mMarkerIv.getVisibility() == VISIBLE;
		if (showBookMarker || hideBookMarker) {
			mMarkerIv.setVisibility(visible ? VISIBLE : INVISIBLE);
			startBookmarkAnimation(visible);
		}
	}
	
	/**
	 * Show.
	 */
	public void show() {
		mActionBarContent.setVisibility(View.VISIBLE);
		mActionBarShadow.setVisibility(View.VISIBLE);
	}

	/**
	 * Hide.
	 */
	public void hide() {
		mActionBarContent.setVisibility(View.INVISIBLE);
		mActionBarShadow.setVisibility(View.INVISIBLE);
	}

	/**
	 * Toggle.
	 */
	public void toggle() {
		// Only the content's visibility decides; the shadow always follows it.
		if (mActionBarContent.getVisibility() == VISIBLE) {
			hide();
		} else {
			show();
		}
	}

	/**
	 * On click.
	 * 
	 * @param v
	 *            the v
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			mReadingActions.onBackPressed();
			break;
		case R.id.book_menu_btn:
			mReadingActions.onBookMenuClick();
			break;
		case R.id.reader_options_btn:
			mReadingActions.onReaderOptionsClick();
			break;
		case R.id.info_btn:
			mManualPopup.show();
			break;
		case R.id.bookmark_btn:
		case R.id.bookmark_marker:
			toggleBookmark();
			break;
		}
	}

	/**
	 * Toggle bookmark.
	 */
	private void toggleBookmark() {
		// The marker's visibility is the current bookmark state. The animation starts before the
		// host is told to add or remove the bookmark.
		boolean bookMarkerIsVisible = mMarkerIv.getVisibility() == VISIBLE;
		startBookmarkAnimation(!bookMarkerIsVisible);
		if (bookMarkerIsVisible) {
			mReadingActions.onRemoveBookmark();
		} else {
			mReadingActions.onAddBookmark();
		}

	}

	/**
	 * Start bookmark animation.
	 * 
	 * @param show
	 *            the show
	 */
	private void startBookmarkAnimation(final boolean show) {
		Animation bookmarkAnimation = buildBookMarkAnimation(show);
		bookmarkAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				// On show, the marker appears at the start and the button is hidden at the end. On
				// hide, the button returns at the start and the marker is hidden at the end. One
				// of the two is visible throughout.
				if (show) {
					mMarkerIv.setVisibility(View.VISIBLE);
				} else {
					mBookmarkBtn.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				if (show) {
					mBookmarkBtn.setVisibility(View.INVISIBLE);
				} else {
					mMarkerIv.setVisibility(View.INVISIBLE);
				}
			}
		});

		mMarkerIv.startAnimation(bookmarkAnimation);

	}

	/**
	 * Builds the book mark animation.
	 * 
	 * @param show
	 *            the show
	 * @return the translate animation
	 */
	private TranslateAnimation buildBookMarkAnimation(final boolean show) {

		// RELATIVE_TO_SELF -1 is one full marker height above its place: showing slides it down
		// into place and hiding slides it back up, over 250 ms.
		float startY = show ? -1f : 0f;
		float endY = show ? 0f : -1f;
		TranslateAnimation translateAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0f, TranslateAnimation.RELATIVE_TO_SELF, 0f,
				TranslateAnimation.RELATIVE_TO_SELF, startY, TranslateAnimation.RELATIVE_TO_SELF, endY);
		translateAnimation.setDuration(250);
		return translateAnimation;
	}

}
