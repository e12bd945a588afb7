/*
 * Runs the editor screen: an ImageView with the composed picture, a row of buttons built from
 * R.array.tabs, and a content area holding one tab fragment at a time. The tabs call back into the
 * public methods here, which rewrite the shared layers in BitmapUtil, recompose finalImage through
 * ImageUtil.updateLayers and load the result into the view. PictureViewer and TouchActivity,
 * started from here, also write finalImage, so onResume shows whatever they left. A filter is
 * previewed in a separate bitmap and becomes finalImage only when saveFilterImage is called.
 */
package com.belralor.backgroundremover.view;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.belralor.backgroundremover.BitmapUtil;
import com.belralor.backgroundremover.GreenScreenApp;
import com.belralor.backgroundremover.ImageUtil;
import com.belralor.backgroundremover.R;
import com.zomato.photofilters.FilterPack;

import java.io.InputStream;

/**
 * The editor: the picture above, the tabs that change it below, one tab shown at a time.
 */
public class TabActivity extends AppCompatActivity {

    /**
     * These request codes tell the storage permission answer and the gallery pick apart in their
     * callbacks.
     */
    private static final int PERMISSION_BACKGROUND = 20;
    private static final int PICK_BACKGROUND = 21;

    /** While set, a tap on the picture opens PictureViewer, whose pad moves the foreground. */
    public boolean canMove = true;
    private GreenScreenApp app;
    private ImageView picture;
    private Bitmap filteredImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tab);
        app = GreenScreenApp.getInstance();
        app.trackScreenView(this, "Editor");
        picture = findViewById(R.id.iv_picture);
        picture.setOnClickListener(v -> {
            if (canMove) startActivity(new Intent(this, PictureViewer.class));
        });
        findViewById(R.id.iv_help).setOnClickListener(v -> TipsDialogFragment
                .newInstance(TipsDialogFragment.PICTURE_TAKEN_TIP).show(getFragmentManager(), "tip"));
        LinearLayout tabs = findViewById(R.id.ll_tabs);
        String[] names = getResources().getStringArray(R.array.tabs);
        // Button i shows tab i, so the order of R.array.tabs must match the cases in showTab; a
        // seventh name or more would all open the blend tab.
        for (int i = 0; i < names.length; i++) {
            final int tab = i;
            Button button = new Button(this);
            button.setText(names[i]);
            button.setOnClickListener(v -> showTab(tab));
            tabs.addView(button);
        }
        // Composes finalImage from the current layers before the first tab appears; onResume,
        // which follows onCreate, then puts it in the view.
        ImageUtil.updateLayers();
        showTab(0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // PictureViewer and TouchActivity leave their result in finalImage.
        loadBitmapIntoView(BitmapUtil.finalImage);
    }

    private void showTab(int tab) {
        Fragment fragment = switch (tab) {
            case 0 -> new BackgroundFragment();
            case 1 -> new CleanFragment();
            case 2 -> new SizeFragment();
            case 3 -> new BrightnessFragment();
            case 4 -> new FilterFragment();
            case 5 -> new TouchFragment();
            default -> new BlendFragment();
        };
        // Each tab switch turns moving back on, so a cleared canMove never carries over to the
        // next tab.
        canMove = true;
        getSupportFragmentManager().beginTransaction().replace(R.id.tab_content, fragment).commit();
    }

    public void loadBitmapIntoView(Bitmap bitmap) {
        picture.setImageBitmap(bitmap);
    }

    public void importBackgroundWithPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, PERMISSION_BACKGROUND);
        } else {
            startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), PICK_BACKGROUND);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // On a grant the import starts again and now goes to the gallery; a denial does nothing.
        if (requestCode == PERMISSION_BACKGROUND && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            importBackgroundWithPermission();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != PICK_BACKGROUND || resultCode != RESULT_OK || data == null || data.getData() == null) return;
        try (InputStream stream = getContentResolver().openInputStream(data.getData())) {
            Bitmap background = BitmapFactory.decodeStream(stream);
            // An undecodable file goes to the same catch as a read error, which records it and
            // shows the toast.
            if (background == null) throw new IllegalArgumentException("not an image");
            // Caps the larger side at 2048, e.g. 4000 x 3000 becomes 2048 x 1536. The compose step
            // scales it to the photo's size anyway.
            BitmapUtil.background = ImageUtil.makeSafeSize(background);
            ImageUtil.updateLayers();
            loadBitmapIntoView(BitmapUtil.finalImage);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Toast.makeText(this, "Could not read that picture", Toast.LENGTH_LONG).show();
        }
    }

    public void cleanImage() {
        // Keys the raw photo again at the stored level, which replaces any earlier sizing or
        // touch-up of the foreground.
        BitmapUtil.transparentImage = ImageUtil.composeGreenScreen(BitmapUtil.raw, app.getKeyLevel());
        // Cleared so the next sizeImage takes this new keyed image as its unscaled source.
        BitmapUtil.fullSizeTransparentImage = null;
        ImageUtil.updateLayers();
        loadBitmapIntoView(BitmapUtil.finalImage);
        Fragment tab = getSupportFragmentManager().findFragmentById(R.id.tab_content);
        // Only the clean tab shows the keyed percentage, so it is refreshed only when that tab is
        // present.
        if (tab instanceof CleanFragment) ((CleanFragment) tab).updatePercentage();
    }

    public void sizeImage() {
        // The first resize saves the unscaled foreground and later resizes start from it, so sizes
        // don't compound: a 400 x 300 image at 50 gives 200 x 150, then at 150 gives 600 x 450,
        // not 300 x 225.
        if (BitmapUtil.fullSizeTransparentImage == null) BitmapUtil.fullSizeTransparentImage = BitmapUtil.transparentImage;
        Bitmap full = BitmapUtil.fullSizeTransparentImage;
        if (full == null) return;
        // The level and each side are kept at least 1, since createScaledBitmap needs positive
        // sizes; level 0 on 400 x 300 gives 4 x 3.
        int level = Math.max(1, app.getSizeLevel());
        BitmapUtil.transparentImage = ImageUtil.getResizedBitmap(full,
                Math.max(1, full.getWidth() * level / 100), Math.max(1, full.getHeight() * level / 100));
        ImageUtil.updateLayers();
        loadBitmapIntoView(BitmapUtil.finalImage);
    }

    /**
     * The picture recomposed at value % brightness: 100 keeps it, less darkens.
     */
    public void changeBrightness(int value) {
        // Recomposing first makes each call start from the plain layers, so brightness never
        // stacks; it also replaces a filter saved into finalImage.
        ImageUtil.updateLayers();
        Bitmap composed = BitmapUtil.finalImage;
        if (composed != null && value != 100) {
            float scale = value / 100f;
            ColorMatrix matrix = new ColorMatrix();
            // Multiplies red, green and blue by value / 100 and keeps alpha, e.g. 50 halves each
            // channel.
            matrix.setScale(scale, scale, scale, 1);
            Paint paint = new Paint();
            paint.setColorFilter(new ColorMatrixColorFilter(matrix));
            Bitmap bright = Bitmap.createBitmap(composed.getWidth(), composed.getHeight(), Bitmap.Config.ARGB_8888);
            new Canvas(bright).drawBitmap(composed, 0, 0, paint);
            BitmapUtil.finalImage = bright;
        }
        loadBitmapIntoView(BitmapUtil.finalImage);
    }

    /**
     * Shows filter id, in the thumbnails' order, on a copy of the picture.
     */
    public void filterImage(int id) {
        if (BitmapUtil.finalImage == null) return;
        // Filters a mutable copy, so finalImage stays unfiltered and each thumbnail tap starts
        // from it.
        filteredImage = FilterPack.getFilterPack(this).get(id)
                .processFilter(BitmapUtil.finalImage.copy(Bitmap.Config.ARGB_8888, true));
        loadBitmapIntoView(filteredImage);
    }

    public void saveFilterImage() {
        // Commits the preview and clears it, so a second save without a new filter changes
        // nothing.
        if (filteredImage != null) BitmapUtil.finalImage = filteredImage;
        filteredImage = null;
    }

    public void manualClean() {
        startActivity(new Intent(this, TouchActivity.class));
    }
}
