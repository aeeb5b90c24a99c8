/*
 * Rewrites, in place, the HTML and script resources listed in an app string array inside a book's
 * directory, replacing ###name### placeholders with layout and style values. The single static
 * method first works out margins, column width, usable height and font size from the screen size,
 * density, tablet check and the reader's saved preferences, then loops over the files. For each
 * file it reads the text, substitutes every placeholder and writes the result back. On KitKat and
 * later, sizes are computed in density-independent units; on earlier versions they are in physical
 * pixels.
 */
package pl.quanenex.epubreader.utils;

import android.content.Context;
import android.os.Build;

import java.io.File;

import pl.quanenex.epubreader.R;
import pl.quanenex.epubreader.styles.Font;
import pl.quanenex.epubreader.styles.Skin;
import pl.quanenex.epubreader.styles.Styles;

public final class HtmlResourceUtils {

    private static final String TAG = HtmlResourceUtils.class.getName();

    /**
     * Private so the class is used only through its static method.
     */
    private HtmlResourceUtils() {
    }

    public static void prepareHtmlResource(Context ctx, String epubDirectory) {
        SharedPreferencesHelper sharedPreferencesHelper = SharedPreferencesHelper.getInstance(ctx);

        ScreenMeasurer screenMeasurer = new ScreenMeasurer(ctx);
        boolean isTablet = Styles.isTablet(ctx);
        boolean portrait = screenMeasurer.vertical;

        String[] htmlFiles = ctx.getResources().getStringArray(R.array.all_html_resource_adapted);
        // The margin resource is scaled to pixels. For example, a margin of 10 at density 2.0
        // gives 20 px, so the gap between columns is 40 px.
        int margin = (int) (ctx.getResources().getInteger(R.integer.css_margin) * screenMeasurer.screenDensity);
        int column_gap = 2 * margin;
        int screen_column_width;
        // A tablet in landscape lays text out in two columns, so each column gets half the width.
        // For example, 1600 px / 2 - 40 = 760 px.
        if (!portrait && isTablet) {
            screen_column_width = (screenMeasurer.screenWidthInPixel / 2) - column_gap;
        } else {
            screen_column_width = screenMeasurer.screenWidthInPixel - column_gap;
        }
        int top_margin = margin;
        int bottom_margin = margin;
        // The usable page height leaves room for both the top and bottom margins.
        int screen_height = screenMeasurer.screenHeightInPixel - top_margin - bottom_margin;
        int cssFontSize = (int) (sharedPreferencesHelper.getCssFontSize() * screenMeasurer.screenDensity);
        int cssFont = sharedPreferencesHelper.getCssFont();
        Skin skin = sharedPreferencesHelper.getSkin();
        String align = sharedPreferencesHelper.getFullJustificationBookSettingString();

        // from KitKat on, sizes are given in density-independent units
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // These values replace the pixel ones. For example, 1600 px at density 2.0 is 800 dp;
            // half of that minus a gap of 20 gives a column width of 380.
            margin = ctx.getResources().getInteger(R.integer.css_margin);
            column_gap = 2 * margin;
            if (!portrait && isTablet) {
                screen_column_width = (int) (screenMeasurer.screenWidthInPixel / screenMeasurer.screenDensity / 2 - column_gap);
            } else {
                screen_column_width = (int) (screenMeasurer.screenWidthInPixel / screenMeasurer.screenDensity - column_gap);
            }
            top_margin = margin;
            bottom_margin = margin;
            screen_height = (int) (screenMeasurer.screenHeightInPixel / screenMeasurer.screenDensity - top_margin - bottom_margin);
            cssFontSize = sharedPreferencesHelper.getCssFontSize();
        }

        // Matches the two-column halving above, so the placeholder reports 2 only when the width
        // was split.
        int orientation_factor = (!portrait && isTablet) ? 2 : 1;

        for (String htmlFile : htmlFiles) {
            // jquery.js is listed with the other resources but is never rewritten.
            if (!"jquery.js".equals(htmlFile)) {
                File file = new File(epubDirectory + "/" + htmlFile);
                // The whole file is loaded as one string so that every placeholder can be replaced
                // with plain text substitution.
                String desc = FileManager.readSavedData(file).toString();
                int screenWidth = screenMeasurer.screenWidthInPixel;
                int screenHeight = screenMeasurer.screenHeightInPixel;
                String breakinside = "avoid";
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    screenWidth = (int) (screenMeasurer.screenWidthInPixel / screenMeasurer.screenDensity);
                    screenHeight = (int) (screenMeasurer.screenHeightInPixel / screenMeasurer.screenDensity);
                    breakinside = "auto";
                }
                desc = desc.replace("###screen_width###", screenWidth + "");
                desc = desc.replace("###screen_column_width###", screen_column_width + "");
                desc = desc.replace("###top_margin###", top_margin + "");
                desc = desc.replace("###bottom_margin###", bottom_margin + "");
                desc = desc.replace("###screen_height###", screen_height + "");
                desc = desc.replace("###full_screen_height###", screenHeight + "");
                desc = desc.replace("###screen_margin###", margin + "");
                // The cover may use the full screen size less one margin on each side.
                desc = desc.replace("###cover_max_width###", (screenWidth - (2 * margin)) + "");
                desc = desc.replace("###cover_max_height###", (screenHeight - (2 * margin)) + "");
                desc = desc.replace("###orientation_factor###", orientation_factor + "");
                desc = desc.replace("###screen_column_gap###", column_gap + "");
                desc = desc.replace("###align###", align);
                desc = desc.replace("###break_policy###", breakinside);
                desc = desc.replace("###font_size###", cssFontSize + "");
                desc = desc.replace("###font###", Font.fromInt(cssFont).getFontFamily());
                desc = desc.replace("###front_color###", ColorUtils.convertToHex(skin.getFontColor(ctx)));
                // Overwrites the source file, so the placeholders are gone afterwards and a later
                // call leaves the earlier values unchanged.
                FileManager.writeData(desc, file);
            }
        }
    }
}
