/*
 * Upgrade screen that registers itself as the purchase listener on the shared MyBilling instance
 * and starts a remove-ads purchase when the button is tapped. On a successful result it thanks the
 * user and opens ChooserActivity. Free users also see an AdMob banner, which is replaced by an
 * Amazon layout if it fails to load. onDestroy clears the listener before shutting billing down,
 * so the singleton no longer holds this activity.
 */
package com.belralor.backgroundremover.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.amazon.device.ads.AdLayout;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.belralor.backgroundremover.GreenScreenApp;
import com.belralor.backgroundremover.R;
import com.belralor.backgroundremover.billing.MyBilling;
import com.belralor.backgroundremover.callback.PurchaseCallback;

public class GoingProActivity extends AppCompatActivity implements PurchaseCallback {

  private GreenScreenApp app;
  private AdLayout amazonAd;
  private MyBilling myBilling;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.content_going_pro);
    app = (GreenScreenApp) getApplication();
    // The singleton is built from the application context; this activity is passed in only when a
    // purchase starts.
    myBilling = MyBilling.getInstance(getApplicationContext());
    myBilling.setListener(this);
    myBilling.onCreate();
    Button removeAds = (Button) findViewById(R.id.btn_remove_ads);
    removeAds.setOnClickListener(view -> {
      // Any exception while starting the purchase is reported to Crashlytics and shown as a toast,
      // so a billing error does not crash the screen.
      try {
        myBilling.purchaseRemoveAds(GoingProActivity.this);
      } catch (Exception e) {
        FirebaseCrashlytics.getInstance().recordException(e);
        Toast.makeText(GoingProActivity.this, "Sorry there was an error while processing. Please try again", Toast.LENGTH_LONG).show();
      }
    });

    if (!app.getPro()) {
      AdView mAdView = findViewById(R.id.adView);
      AdRequest adRequest = new AdRequest.Builder().build();
      mAdView.loadAd(adRequest);
      amazonAd = findViewById(R.id.adview_amazon);
      mAdView.setAdListener(new AdListener() {
        @Override
        public void onAdFailedToLoad(int errorCode) {
          GreenScreenApp.getInstance().trackEvent("Ads", "Ads failed to load home screen (filter)"," " + errorCode);
          mAdView.setVisibility(View.GONE);
          amazonAd.setVisibility(View.VISIBLE);
          app.showAmazonAds(amazonAd);
        }
      });
    }
  }

  @Override
  public void onDestroy() {
    // Clearing the listener first drops the singleton's reference to this soon-to-be-destroyed
    // activity.
    myBilling.setListener(null);
    myBilling.onDestroy();
    if (amazonAd != null) {
      amazonAd.destroy();
    }
    super.onDestroy();
  }

  @Override
  public void purchaseFinish(boolean isPro) {
    // A false result is ignored and the user stays on this screen.
    if (isPro) {
      Toast.makeText(GreenScreenApp.getInstance().getApplicationContext(), "Thank you for your purchase", Toast.LENGTH_LONG).show();
      startActivity(new Intent(this, ChooserActivity.class));
    }
  }
}
