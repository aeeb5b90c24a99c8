package pl.quanenex.epubreader.fragments.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import pl.quanenex.epubreader.R;
import pl.quanenex.epubreader.activity.state.ReaderState;
import pl.quanenex.epubreader.holder.ReadingSettingsViewHolder;
import pl.quanenex.epubreader.listener.OnOptionsChangeListener;
import pl.quanenex.epubreader.styles.Font;
import pl.quanenex.epubreader.styles.Skin;
import pl.quanenex.epubreader.styles.Styles;

/**
 * Reader options: font, font size, skin, brightness and scroll mode. Each change goes at once to
 * the host activity, which must implement OnOptionsChangeListener.
 */
public class ReaderOptions extends DialogFragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    /**
     * Indexed by row position in the modes container. Row 0 (full screen) maps to horizontal and
     * row 1 (scrolling) maps to vertical, so this order must match the addRow calls.
     */
    private static final String[] SCROLL_MODES = {Styles.SCROLL_HORIZONTAL, Styles.SCROLL_VERTICAL};

    private OnOptionsChangeListener mListener;
    private Activity mActivity;
    private ReadingSettingsViewHolder mViewHolder;
    private ViewGroup mFontsContainer;
    private ViewGroup mModesContainer;
    private View mMinus;
    private View mPlus;

    /**
     * Local copies of the current settings; each tap is compared with them so the listener hears
     * only real changes.
     */
    private Skin mSkin;
    private int mFont;
    private int mFontSize;
    private String mScrollType;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setStyle(STYLE_NO_TITLE, R.style.OptionsMenuAnimation);
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
        mViewHolder = new ReadingSettingsViewHolder(activity);
        try {
            // The cast failure is rethrown with a clearer message, so a host without the listener
            // fails on attach rather than on the first change.
            mListener = (OnOptionsChangeListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnOptionsChangeListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The arguments must hold a ReaderState under this key, since every setting below is read
        // from it.
        ReaderState readerState = (ReaderState) getArguments().getSerializable(ReaderState.BUNDLE_READER_STATE);
        mSkin = readerState.getSkin();
        mFont = readerState.getFontOrdinal();
        mFontSize = readerState.getFontSize();
        mScrollType = readerState.getScrollType();

        View view = inflater.inflate(R.layout.reading_options_dialog, container, false);
        mFontsContainer = (ViewGroup) view.findViewById(R.id.font_list_tv);
        mModesContainer = (ViewGroup) view.findViewById(R.id.view_buttons_container);
        // Cleared first so that only the rows added below exist, because child indexes are later
        // used as font ordinals and mode positions.
        mFontsContainer.removeAllViews();
        mModesContainer.removeAllViews();
        // Rows follow Font.values() order, so a row's index equals the font ordinal kept in mFont.
        for (Font font : Font.values()) {
            addRow(inflater, mFontsContainer, font.getFontFamily());
        }
        addRow(inflater, mModesContainer, getString(R.string.full_screen));
        addRow(inflater, mModesContainer, getString(R.string.scrolling));

        mMinus = view.findViewById(R.id.minus);
        mPlus = view.findViewById(R.id.plus);
        mMinus.setOnClickListener(this);
        mPlus.setOnClickListener(this);
        view.findViewById(R.id.normal).setOnClickListener(this);
        view.findViewById(R.id.sepia).setOnClickListener(this);
        view.findViewById(R.id.invert).setOnClickListener(this);

        SeekBar brightness = (SeekBar) view.findViewById(R.id.brighness);
        brightness.setMax(Styles.MAX_BRIGHTNESS);
        // The initial progress is set before the listener, and onProgressChanged drops changes not
        // made by the user, so opening the dialog sends no brightness change.
        brightness.setProgress(readerState.getBrightness());
        brightness.setOnSeekBarChangeListener(this);

        // Created after the rows are added, so the skin colours reach them too.
        mViewHolder.create(view);
        mViewHolder.changeSkin(mSkin);
        refreshSelection();
        return view;
    }

    private void addRow(LayoutInflater inflater, ViewGroup parent, String title) {
        View row = inflater.inflate(R.layout.reading_options_selecting_view, parent, false);
        ((TextView) row.findViewById(R.id.font_item)).setText(title);
        row.setOnClickListener(this);
        parent.addView(row);
    }

    /**
     * Redraws every check mark from the local state, and disables minus at MIN_FONT and plus at
     * MAX_FONT.
     */
    private void refreshSelection() {
        for (int i = 0; i < mFontsContainer.getChildCount(); i++) {
            markRow(mFontsContainer.getChildAt(i), i == mFont);
        }
        for (int i = 0; i < mModesContainer.getChildCount(); i++) {
            markRow(mModesContainer.getChildAt(i), SCROLL_MODES[i].equals(mScrollType));
        }
        mMinus.setEnabled(mFontSize > Styles.MIN_FONT);
        mPlus.setEnabled(mFontSize < Styles.MAX_FONT);
    }

    private void markRow(View row, boolean selected) {
        row.findViewById(R.id.check_box).setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Rows are told apart by their parent container and their index in it, and other views by
        // their id. Every tap, even one that changes nothing, ends with a refresh.
        if (v.getParent() == mFontsContainer) {
            int font = mFontsContainer.indexOfChild(v);
            if (font != mFont) {
                mFont = font;
                mListener.onFontChange(font);
            }
        } else if (v.getParent() == mModesContainer) {
            String scrollType = SCROLL_MODES[mModesContainer.indexOfChild(v)];
            if (!scrollType.equals(mScrollType)) {
                mScrollType = scrollType;
                mListener.onScrollModeChange(scrollType);
            }
        } else {
            switch (v.getId()) {
                case R.id.minus:
                    changeFontSize(-Styles.FONT_SIZE_STEP);
                    break;
                case R.id.plus:
                    changeFontSize(Styles.FONT_SIZE_STEP);
                    break;
                case R.id.normal:
                    changeSkin(Skin.DAY);
                    break;
                case R.id.sepia:
                    changeSkin(Skin.SEPIA);
                    break;
                case R.id.invert:
                    changeSkin(Skin.NIGHT);
                    break;
            }
        }
        refreshSelection();
    }

    private void changeFontSize(int step) {
        // Clamps the size to the font range. At MAX_FONT a plus tap gives the same size back, so
        // no callback fires.
        int fontSize = Math.max(Styles.MIN_FONT, Math.min(Styles.MAX_FONT, mFontSize + step));
        if (fontSize != mFontSize) {
            mFontSize = fontSize;
            mListener.onFontSizeChange(fontSize);
        }
    }

    private void changeSkin(Skin skin) {
        if (skin != mSkin) {
            mSkin = skin;
            // The dialog's own colours follow the new skin before the listener is told.
            mViewHolder.changeSkin(skin);
            mListener.onStyleChange(skin);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags reach the listener; setProgress calls made in code are dropped.
        if (fromUser) {
            mListener.onBrightnessChange(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // As in BookMenu, the reading screen goes back to the low-profile system UI.
        mActivity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
        super.onDismiss(dialog);
    }
}
