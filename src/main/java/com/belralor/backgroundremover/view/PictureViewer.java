/*
 * Full-screen viewer for one of two bitmaps, chosen by the SHOW_SAMPLE_AREA extra. By default it
 * shows BitmapUtil.finalImage with a pinch-zoom attacher and a direction pad. Otherwise, when
 * BitmapUtil.raw exists, it shows ImageUtil's sample bitmap with the pad hidden. In both modes a
 * Palette pass tints the layout with the image's dark muted colour, and loadBitmapIntoView shrinks
 * oversized bitmaps before display. Each pad press shifts the shared BitmapUtil.movedX and movedY
 * offsets, asks ImageUtil to rebuild the layers, and shows the new finalImage. A null source
 * produces a toast saying the image was lost.
 */
package com.belralor.backgroundremover.view;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.palette.graphics.Palette;

import com.andretietz.android.controller.DirectionView;
import com.andretietz.android.controller.InputView;
import com.github.chrisbanes.photoview.PhotoViewAttacher;
import com.google.android.gms.ads.AdView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.belralor.backgroundremover.BitmapUtil;
import com.belralor.backgroundremover.GreenScreenApp;
import com.belralor.backgroundremover.ImageUtil;
import com.belralor.backgroundremover.R;

public class PictureViewer extends AppCompatActivity {

  /**
   * Created only in default mode when finalImage exists, so the pad handler must check it for
   * null.
   */
  private PhotoViewAttacher mAttacher;
  private ImageView mImageView;
  private boolean showSampleArea = false;
  /**
   * Number of units added to or subtracted from an offset on each pad press.
   */
  private static final int AMOUNT = 2;
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.picture);
    if (getIntent() != null && getIntent().getExtras() != null) {
        // A missing extra reads as false, so the viewer opens in default mode.
        showSampleArea = getIntent().getExtras().getBoolean("SHOW_SAMPLE_AREA");
    }

    LinearLayout view = findViewById(R.id.picture_layout);
    mImageView = findViewById(R.id.pic);
    GreenScreenApp application = (GreenScreenApp) getApplication();
    if (!application.getPro()) {
      AdView adMob = application.getAdmobAd();
      // The application's shared AdMob banner is inserted as the second child of the layout.
      if (adMob != null) view.addView(adMob, 1);
    }
    Toolbar toolbar = findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    if (getSupportActionBar() != null)   getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    DirectionView dpad = findViewById(R.id.viewDirection);
    if (!showSampleArea) {
      dpad.setVisibility(View.VISIBLE);
      if (BitmapUtil.finalImage != null) {
        // Palette runs asynchronously. If no dark muted swatch is found, it returns the fallback
        // 0, which as an ARGB colour is fully transparent.
        Palette.from(BitmapUtil.finalImage).generate(new Palette.PaletteAsyncListener() {
          public void onGenerated(Palette palette) {
            int color = palette.getDarkMutedColor(0);
            findViewById(R.id.picture_layout).setBackgroundColor(color);
          }
        });
        // If loadBitmapIntoView still throws, a copy at one third of each side is shown instead;
        // for example, 3000x1500 becomes 1000x500.
        try {
          loadBitmapIntoView(BitmapUtil.finalImage);
        } catch (Exception e) {
          FirebaseCrashlytics.getInstance().recordException(e);
          GreenScreenApp.getInstance().trackEvent("exception","bitmap too big pictureViewer",e.getMessage());
          mImageView.setImageBitmap(ImageUtil.getResizedBitmap(BitmapUtil.finalImage, BitmapUtil.finalImage.getWidth() / 3,BitmapUtil.finalImage.getHeight() / 3));
        }

        // The attacher wraps the view after its bitmap is set and then handles zoom and pan.
        mAttacher = new PhotoViewAttacher(mImageView);
      } else {
        GreenScreenApp.getInstance().trackEvent("HANDLED EXCEPTION","pictureViewer","image was null");
        Toast.makeText(PictureViewer.this, "I have lost the image. Please take another picture", Toast.LENGTH_LONG).show();
      }

      dpad.setOnButtonListener(new InputView.InputEventListener() {
        @Override
        public void onInputEvent(View v, int buttonCode) {
          // each bit of the low byte is one of the eight pad directions
          switch (buttonCode & 0xff) {
            // Diagonal codes change both axes: code 2 adds 2 to X and Y, and code 32 subtracts 2
            // from both. A value with several bits set, or none, matches no case, so the image is
            // only redrawn.
            case 1:
              BitmapUtil.movedX+=AMOUNT;
              break;
            case 2:
              BitmapUtil.movedY+=AMOUNT;
              BitmapUtil.movedX+=AMOUNT;
              break;
            case 4:
              BitmapUtil.movedY+=AMOUNT;
              break;
            case 8:
              BitmapUtil.movedY+=AMOUNT;
              BitmapUtil.movedX-=AMOUNT;
              break;
            case 16:
              BitmapUtil.movedX-=AMOUNT;
              break;
            case 32:
              BitmapUtil.movedY-=AMOUNT;
              BitmapUtil.movedX-=AMOUNT;
              break;
            case 64:
              BitmapUtil.movedY-=AMOUNT;
              break;
            case 128:
              BitmapUtil.movedY-=AMOUNT;
              BitmapUtil.movedX+=AMOUNT;
              break;
          }
          // After the layers are rebuilt, finalImage is read again, and the attacher is updated so
          // its zoom matrix fits the new drawable.
          ImageUtil.updateLayers();
          mImageView.setImageBitmap(BitmapUtil.finalImage);
          if (mAttacher != null) mAttacher.update();
        }
      });

    } else {

      dpad.setVisibility(View.GONE);
      application.trackEvent("Screen View", "Picture View", "Sample Area");
      // Sample mode checks only raw for null; the bitmap shown is whatever getSampleBitmap
      // returns.
      if (BitmapUtil.raw != null) {
        Palette.from(BitmapUtil.raw).generate(new Palette.PaletteAsyncListener() {
          public void onGenerated(Palette palette) {
            int color = palette.getDarkMutedColor(0);
            findViewById(R.id.picture_layout).setBackgroundColor(color);
          }
        });
        try {
          loadBitmapIntoView(ImageUtil.getSampleBitmap());
        } catch (Exception e) {
          FirebaseCrashlytics.getInstance().recordException(e);
          GreenScreenApp.getInstance().trackEvent("exception","bitmap too big pictureViewer",e.getMessage());
          mImageView.setImageBitmap(ImageUtil.getResizedBitmap(ImageUtil.getSampleBitmap(), ImageUtil.getSampleBitmap().getWidth() / 3,ImageUtil.getSampleBitmap().getHeight() / 3));
        }
      } else  {
        GreenScreenApp.getInstance().trackEvent("HANDLED EXCEPTION","pictureViewer","image was null");
        Toast.makeText(PictureViewer.this, "I have lost the image. Please take another picture", Toast.LENGTH_LONG).show();
      }
    }
  }

  private void loadBitmapIntoView(Bitmap bitmap) {
    long allocationByteCount = 0;
    boolean oversize = false;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      // Integer division gives whole megabytes, so a 95.9 MB allocation reads as 95. Below API 19
      // the value stays 0, so nothing there counts as oversize.
      allocationByteCount = bitmap.getAllocationByteCount()/(1024 * 1024);
    }
    // Any allocation above 90 MB is logged and routed through makeSafeSize instead of being set
    // directly.
    if (allocationByteCount > 90L) {
     GreenScreenApp.getInstance().trackEvent("canvas error","imageview bitmap too large PV",Long.toString(allocationByteCount));
     oversize = true;
    }
    try {
      if (oversize) {
        mImageView.setImageBitmap(ImageUtil.makeSafeSize(bitmap));
      } else {
        mImageView.setImageBitmap(bitmap);
      }
    } catch (Exception e) {
      FirebaseCrashlytics.getInstance().recordException(e);
      GreenScreenApp.getInstance().trackEvent("canvas error","bitmap too big PV",e.getMessage());
      mImageView.setImageBitmap(ImageUtil.getResizedBitmap(bitmap, bitmap.getWidth() / 3,bitmap.getHeight() / 3));
    }
  }

  @Override
  protected void onDestroy() {
    // Drops the view and attacher references as the activity is destroyed.
    mImageView = null;
    mAttacher = null;
    super.onDestroy();
  }
}
