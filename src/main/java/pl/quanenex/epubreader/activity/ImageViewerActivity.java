/*
 * Shows one image full screen with pinch zoom handled by a PhotoViewAttacher, at the screen
 * brightness stored in preferences. The image URI arrives as a string extra. registerViews must
 * run before setupContent, because setupContent configures the attacher that registerViews
 * creates. A missing or empty URI closes the activity with a toast, a tap on the image closes the
 * viewer, and onDestroy releases the attacher.
 */
package pl.quanenex.epubreader.activity;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import pl.quanenex.epubreader.R;
import pl.quanenex.epubreader.styles.Styles;
import pl.quanenex.epubreader.utils.SharedPreferencesHelper;

import uk.co.senab.photoview.PhotoViewAttacher;

public class ImageViewerActivity extends Activity implements PhotoViewAttacher.OnViewTapListener {

    public static final String EXTRAS_IMAGE_URI = "ImageViewerActivity:ImageURI";

    private ImageView mImage;
    private PhotoViewAttacher mAttacher;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_viewer_activity);

        registerViews();
        setupContent();

        Uri imageUri = getImageUriFrom(getIntent().getExtras());
        populate(imageUri);
    }

    private Uri getImageUriFrom(Bundle bundle) {
        String uriInStr = null;
        // Returns null when there are no extras, no such key or an empty string; populate treats
        // null as a failure.
        if (bundle != null && bundle.containsKey(EXTRAS_IMAGE_URI)) {
            uriInStr = getIntent().getExtras().getString(EXTRAS_IMAGE_URI);
        }
        return TextUtils.isEmpty(uriInStr) ? null : Uri.parse(uriInStr).buildUpon().build();
    }

    private void registerViews() {
        mImage = (ImageView) findViewById(R.id.iv_photo);
        mAttacher = new PhotoViewAttacher(mImage);
    }

    private void setupContent() {
        SharedPreferencesHelper sharedPrefHelper = SharedPreferencesHelper.getInstance(getApplicationContext());
        setBrightnessOfDisplay(sharedPrefHelper.getBrightness());
        mAttacher.setOnViewTapListener(this);
        mAttacher.setScaleType(ImageView.ScaleType.FIT_CENTER);
    }

    private void populate(Uri imageUri) {
        if (imageUri != null) {
            mImage.setImageURI(imageUri);
        } else {
            Toast.makeText(this, "Wyst\u0105pi\u0142 problem z otwieraniem obrazka", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    private void setBrightnessOfDisplay(int brightness) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // The stored brightness setting is converted by Styles into the window's screenBrightness
        // value before it is applied.
        lp.screenBrightness = Styles.convertBrightnessValue(brightness);
        getWindow().setAttributes(lp);
    }

    @Override
    public void onViewTap(View view, float x, float y) {
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy, so the attacher's cleanup is the last step of teardown.
        mAttacher.cleanup();
    }
}
