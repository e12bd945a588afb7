/*
 * Settings screen that loads the stored flash, picture size, key strength and external-camera
 * values into widgets. It writes the seek bar and camera-switch values back in onPause. The flash
 * switch is the exception: it saves on every toggle and is hidden on devices without a camera
 * flash. The seek bar listeners only refresh their labels while the user drags. Free users get the
 * shared AdMob banner appended to the layout, with an Amazon layout shown if it fails, and a
 * promo-code box can turn pro mode on. Creating the screen also sets BitmapUtil.background to the
 * beach drawable.
 */
package com.belralor.backgroundremover.view;

import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.amazon.device.ads.AdLayout;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.belralor.backgroundremover.BitmapUtil;
import com.belralor.backgroundremover.GreenScreenApp;
import com.belralor.backgroundremover.R;

public class SettingActivity extends AppCompatActivity {
  private static final String PERCENT = "% ";
  private static final String PICTURE_SIZE = "Picture Size/Resolution ";
  private GreenScreenApp app;
  private Switch switchCameraExternal;
  private SeekBar pictureSize;
  private SeekBar greenStrength;
  private TextView tvPictureSize;
  private TextView tvStrength;
  private Switch switchNoise;
  private AdLayout amazonAd;
  /**
   * Entered text is lowercased before the comparison, so this value must stay all lowercase for
   * any input to match.
   */
  private String PROMO_CODE = "i love this app";

  /**
   * Refreshes only the label; the value itself is saved in onPause.
   */
  private SeekBar.OnSeekBarChangeListener pictureSizeListener = new SeekBar.OnSeekBarChangeListener() {
    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
      tvPictureSize.setText(getSeekText(i));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
  };
  private SeekBar.OnSeekBarChangeListener powerListener = new SeekBar.OnSeekBarChangeListener() {
    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
      // Builds the same text as getPowerText: for progress 40, the title string, a space and
      // "40%".
      tvStrength.setText(getResources().getString(R.string.seek_bar_key_title) + " " +i+"%");
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
  };

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_setting);
    Toolbar tool = findViewById(R.id.toolbar);
    setSupportActionBar(tool);
    if (getSupportActionBar() != null) getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    this.app = GreenScreenApp.getInstance();
    // adview if not pro
    LinearLayout ll = findViewById(R.id.ll_setting);
    if (!app.getPro()) {
      AdView mAdView = ((GreenScreenApp) getApplication()).getAdmobAd();
      if (mAdView != null) {
        // The banner is appended as the last child, centred, with a 40-pixel top margin.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 40, 0, 0);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        mAdView.setLayoutParams(params);
        ll.addView(mAdView, ll.getChildCount());
        mAdView.setAdListener(new AdListener() {
          @Override
          public void onAdFailedToLoad(int errorCode) {
            GreenScreenApp.getInstance().trackEvent("Ads", "Ads failed to load home screen (Setting)"," " + errorCode);
            mAdView.setVisibility(View.GONE);
            // The Amazon layout is looked up only on failure. amazonAd therefore stays null when
            // the banner loads, and onDestroy then skips it.
            amazonAd = findViewById(R.id.adview_amazon);
            amazonAd.setVisibility(View.VISIBLE);
            app.showAmazonAds(amazonAd);
          }
        });
      }
    }

    PackageManager pm = getPackageManager();
    boolean hasFlash = pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
    Switch toggleButton = findViewById(R.id.togglebutton);
    // Devices without a camera flash lose the switch entirely, and their stored flash value is
    // left untouched.
    if (!hasFlash) {
      toggleButton.setVisibility(View.GONE);
    } else {
      toggleButton.setChecked(app.getFlash());
      toggleButton.setOnCheckedChangeListener((compoundButton, checked) -> {
        app.setFlash(checked);
      });
    }
    pictureSize = findViewById(R.id.seek_picturesize);
    // The progress and the label both come from the stored processing size, so they agree before
    // any drag.
    pictureSize.setProgress(app.getProcessingSize());
    pictureSize.setOnSeekBarChangeListener(pictureSizeListener);
    tvPictureSize = findViewById(R.id.tv_picturesize);
    tvPictureSize.setText(getSeekText( app.getProcessingSize()));
    tvStrength = findViewById(R.id.tv_strength);
    tvStrength.setText(getPowerText( app.getKeyLevel()));
    greenStrength = findViewById(R.id.keying_seek);
    greenStrength.setProgress(app.getKeyLevel());
    greenStrength.setOnSeekBarChangeListener(powerListener);
    switchCameraExternal = findViewById(R.id.switch_camera);
    switchCameraExternal.setChecked(app.getExternalCamera());

    BitmapUtil.background = BitmapFactory.decodeResource(getResources(),R.drawable.beach);

    TextView tv_promo = (TextView) findViewById(R.id.tv_promo);
    Button btn_promo = (Button) findViewById(R.id.btn_promo);
    btn_promo.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // The input is not trimmed, so a leading or trailing space makes an otherwise correct code
        // fail; only its letter case is ignored.
        if (tv_promo.getText() != null) {
          String str = tv_promo.getText().toString().toLowerCase();
          if (str.equals(PROMO_CODE)) {
            app.setPro(true);
            Toast.makeText(getApplicationContext(), "You now have the PRO version",Toast.LENGTH_LONG).show();
            app.trackEvent("Promo Code","correct value","");
          } else {
            Toast.makeText(getApplicationContext(), "Incorrect value",Toast.LENGTH_LONG).show();
            // Wrong attempts are logged together with the lowercased text that was entered.
            app.trackEvent("Promo Code","incorrect value",str);
          }
        }
      }
    });

  }

  @Override
  protected void onPause() {
    // Saving here rather than in the listeners writes the values whenever the screen loses focus,
    // including on back navigation.
    app.setProcessingSize(pictureSize.getProgress());
    app.saveKeyLevel(greenStrength.getProgress());
    app.setExternalCamera(switchCameraExternal.isChecked());
    super.onPause();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    if (amazonAd != null) {
      amazonAd.destroy();
    }
  }
  /**
   * For example, 5 gives the size text followed by the blurry-photo warning, values from 10 to 50
   * add no warning, and 60 adds the slow-processing warning.
   */
  private String getSeekText(int i) {
    StringBuilder sb = new StringBuilder(PICTURE_SIZE + i + PERCENT);
    if (i < 10) {
      sb.append("Your photo will be low resolution and blurry");
    } else if (i > 50) {
      sb.append("Your photo may take a long time to process");
    }
    return sb.toString();
  }

  private String getPowerText(int i) {
    return getResources().getString(R.string.seek_bar_key_title) + " " +i+"%";
  }
}
