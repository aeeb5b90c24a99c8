/*
 * Themes the reading settings dialog for a Skin. It colours the background, title, font-size
 * buttons, font header, theme indicators and option titles, plus every row of the font list and of
 * the modes container. create must run before any bind, because it caches all of these views. bind
 * ignores its position and delegates to changeSkin. Each theme branch sets every cached view, so
 * switching themes in any order leaves no colour from the previous one. setupList colours the rows
 * by looking up two known ids inside each row.
 */
package pl.quanenex.epubreader.holder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import pl.quanenex.epubreader.R;
import pl.quanenex.epubreader.styles.Skin;

public class ReadingSettingsViewHolder extends BaseViewHolder<Skin> {

    private View mDialogContent;
    private TextView mTitle;
    private TextView mFontHeader;
    private ImageButton mMinus;
    private ImageButton mPlus;

    /**
     * The rows of these two containers are coloured through setupList rather than cached one by
     * one, so however many rows they hold when changeSkin runs all get the theme.
     */
    private ViewGroup mFontsContainer;
    private ViewGroup mModesContainer;

    /**
     * After changeSkin exactly one indicator is VISIBLE, marking the active theme; the other two
     * are INVISIBLE, so they keep their space.
     */
    private View mLightIndicator;
    private View mDarkIndicator;
    private View mSepiaIndicator;

    private TextView mLightTitle;
    private TextView mDarkTitle;
    private TextView mSepiaTitle;

    public ReadingSettingsViewHolder(Context context) {
        super(context);
    }

    @Override
    public int itemLayoutId() {
        // Returns 0: no layout resource is named, and create works on a view it is given.
        return 0;
    }

    @Override
    public void create(View convertView) {
        // The container gets the theme background, and the title carries its own semi-transparent
        // header background on top of it.
        mDialogContent = convertView.findViewById(R.id.container);

        mTitle = (TextView) convertView.findViewById(R.id.dialog_title);

        mFontHeader = (TextView) convertView.findViewById(R.id.font_family);
        mMinus = (ImageButton) convertView.findViewById(R.id.minus);
        mPlus = (ImageButton) convertView.findViewById(R.id.plus);
        mFontsContainer = (ViewGroup) convertView.findViewById(R.id.font_list_tv);

        mModesContainer = (ViewGroup) convertView.findViewById(R.id.view_buttons_container);
        mLightIndicator = convertView.findViewById(R.id.light_indicator);
        mDarkIndicator = convertView.findViewById(R.id.dark_indicator);
        mSepiaIndicator = convertView.findViewById(R.id.sepia_indicator);

        mLightTitle = (TextView) convertView.findViewById(R.id.light_option_title);
        mDarkTitle = (TextView) convertView.findViewById(R.id.dark_option_title);
        mSepiaTitle = (TextView) convertView.findViewById(R.id.sepia_option_title);
    }

    @Override
    public void bind(Skin item, int position) {
        changeSkin(item);
    }

    public void changeSkin(Skin theme) {
        // Switching on a null Skin throws; a Skin value other than these three leaves every view
        // as it was.
        switch (theme) {
            case DAY:
                mDialogContent.setBackgroundResource(R.color.dialog_white_color);
                mTitle.setTextColor(getColor(R.color.light_front));
                mTitle.setBackgroundResource(R.color.header_white_color_semi_transparent);
                mPlus.setImageResource(R.drawable.ic_increment_font_size_light);
                mMinus.setImageResource(R.drawable.ic_decrement_font_size_light);
                mFontHeader.setTextColor(getColor(R.color.light_front));
                mLightIndicator.setVisibility(View.VISIBLE);
                mSepiaIndicator.setVisibility(View.INVISIBLE);
                mDarkIndicator.setVisibility(View.INVISIBLE);

                // The active theme's option title gets a stronger colour than the other two: black
                // in DAY, sepia_front in SEPIA, white in NIGHT.
                mLightTitle.setTextColor(getColor(R.color.black));
                mSepiaTitle.setTextColor(getColor(R.color.light_front));
                mDarkTitle.setTextColor(getColor(R.color.light_front));

                setupList(mFontsContainer, getColor(R.color.light_front), getColor(R.color.black));
                setupList(mModesContainer, getColor(R.color.light_front), getColor(R.color.black));
                break;
            case SEPIA:
                mDialogContent.setBackgroundResource(R.color.dialog_sepia_color);
                mTitle.setTextColor(getColor(R.color.light_front));
                mTitle.setBackgroundResource(R.color.header_sepia_color_semi_transparent);
                // SEPIA reuses the light font-size icons from DAY; only NIGHT switches to the
                // other icon pair.
                mPlus.setImageResource(R.drawable.ic_increment_font_size_light);
                mMinus.setImageResource(R.drawable.ic_decrement_font_size_light);
                mFontHeader.setTextColor(getColor(R.color.light_front));
                mLightIndicator.setVisibility(View.INVISIBLE);
                mSepiaIndicator.setVisibility(View.VISIBLE);
                mDarkIndicator.setVisibility(View.INVISIBLE);

                mLightTitle.setTextColor(getColor(R.color.light_front));
                mSepiaTitle.setTextColor(getColor(R.color.sepia_front));
                mDarkTitle.setTextColor(getColor(R.color.light_front));

                // Font and mode rows take the light text colour, with check marks in the sepia
                // colour.
                setupList(mFontsContainer, getColor(R.color.light_front), getColor(R.color.sepia_front));
                setupList(mModesContainer, getColor(R.color.light_front), getColor(R.color.sepia_front));
                break;
            case NIGHT:
                mDialogContent.setBackgroundResource(R.color.dialog_dark_color);
                mTitle.setTextColor(getColor(R.color.dark_front));
                mTitle.setBackgroundResource(R.color.header_dark_color_semi_transparent);
                mPlus.setImageResource(R.drawable.ic_increment_font_size);
                mMinus.setImageResource(R.drawable.ic_decrement_font_size);
                mFontHeader.setTextColor(getColor(R.color.dark_front));
                mLightIndicator.setVisibility(View.INVISIBLE);
                mSepiaIndicator.setVisibility(View.INVISIBLE);
                mDarkIndicator.setVisibility(View.VISIBLE);

                mLightTitle.setTextColor(getColor(R.color.dark_front));
                mSepiaTitle.setTextColor(getColor(R.color.dark_front));
                mDarkTitle.setTextColor(getColor(R.color.white));

                // In NIGHT, row text and check marks share one colour.
                setupList(mFontsContainer, getColor(R.color.dark_front), getColor(R.color.dark_front));
                setupList(mModesContainer, getColor(R.color.dark_front), getColor(R.color.dark_front));
                break;
        }


    }

    /**
     * Colours each direct child of the container: a check_box view inside it gets indicatorColor
     * as its background, and a font_item text gets fontColor. findViewById also matches the child
     * itself or any of its descendants. A child lacking either id just skips that step, so the
     * same routine serves both the font list and the mode buttons.
     */
    private void setupList(ViewGroup container, int fontColor, int indicatorColor) {
        for (int j = 0; j < container.getChildCount(); j++) {
            View v = container.getChildAt(j);
            View checkedView = v.findViewById(R.id.check_box);
            if (checkedView != null) {
                checkedView.setBackgroundColor(indicatorColor);
            }

            TextView tv = (TextView) v.findViewById(R.id.font_item);
            if (tv != null) {
                tv.setTextColor(fontColor);
            }
        }
    }

}
