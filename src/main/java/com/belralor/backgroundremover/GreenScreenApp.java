/*
 * Holds the app-wide state that outlives any one screen: typed getters and setters over a private
 * SharedPreferences file named settings, the default background cached in BitmapUtil.background,
 * event and screen logging, and ad helpers. Other classes reach it through the static getInstance,
 * which is set only once onCreate has run, so every accessor here depends on the application
 * having been created first. Setters write with apply, so the next getter sees the new value at
 * once while the disk write happens in the background.
 */
package com.belralor.backgroundremover;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.amazon.device.ads.AdLayout;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

/**
 * The application: settings kept in SharedPreferences, the default background, event logging and
 * the ads that screens add in code.
 */
public class GreenScreenApp extends Application {

    private static final String TAG = "GreenScreenApp";
    private static final String KEY_LEVEL = "key_level";
    private static final String SIZE_LEVEL = "size_level";
    private static final String PROCESSING_SIZE = "processing_size";
    private static final String FLASH = "flash";
    private static final String EXTERNAL_CAMERA = "external_camera";
    private static final String FIRST_TIME = "first_time";
    private static final String PRO = "pro";

    /**
     * Set in onCreate; getInstance returns null before that.
     */
    private static GreenScreenApp instance;
    private SharedPreferences preferences;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        preferences = getSharedPreferences("settings", MODE_PRIVATE);
    }

    public static GreenScreenApp getInstance() {
        return instance;
    }

    /**
     * Default 30. ImageUtil.composeGreenScreen reads it as a percent of the largest RGB distance,
     * about 441.7, so 30 keys out every pixel within about 132.5 of the sampled background colour.
     */
    public int getKeyLevel() {
        return preferences.getInt(KEY_LEVEL, 30);
    }

    public void saveKeyLevel(int level) {
        preferences.edit().putInt(KEY_LEVEL, level).apply();
    }

    /**
     * Default 100, which TabActivity.sizeImage treats as the foreground's unscaled size.
     */
    public int getSizeLevel() {
        return preferences.getInt(SIZE_LEVEL, 100);
    }

    public void saveSizeLevel(int level) {
        preferences.edit().putInt(SIZE_LEVEL, level).apply();
    }

    public int getProcessingSize() {
        return preferences.getInt(PROCESSING_SIZE, 50);
    }

    public void setProcessingSize(int size) {
        preferences.edit().putInt(PROCESSING_SIZE, size).apply();
    }

    public boolean getFlash() {
        return preferences.getBoolean(FLASH, false);
    }

    public void setFlash(boolean flash) {
        preferences.edit().putBoolean(FLASH, flash).apply();
    }

    public boolean getExternalCamera() {
        return preferences.getBoolean(EXTERNAL_CAMERA, false);
    }

    public void setExternalCamera(boolean external) {
        preferences.edit().putBoolean(EXTERNAL_CAMERA, external).apply();
    }

    /**
     * True until something stores false.
     */
    public boolean getFirstTime() {
        return preferences.getBoolean(FIRST_TIME, true);
    }

    public void setFirstTime(boolean firstTime) {
        preferences.edit().putBoolean(FIRST_TIME, firstTime).apply();
    }

    /**
     * Default false. MyBilling sets it true when the remove-ads purchase is found or finishes, and
     * nothing here clears it.
     */
    public boolean getPro() {
        return preferences.getBoolean(PRO, false);
    }

    public void setPro(boolean pro) {
        preferences.edit().putBoolean(PRO, pro).apply();
    }

    /**
     * The picture behind the foreground: the one the user imported, else the beach.
     */
    public Bitmap getBackground() {
        // Decodes the bundled beach again when nothing is cached, or when
        // BitmapUtil.recycleAllBitmap has recycled or cleared the cached one. An imported
        // background stored in the field is returned as it is.
        if (BitmapUtil.background == null || BitmapUtil.background.isRecycled()) {
            BitmapUtil.background = BitmapFactory.decodeResource(getResources(), R.drawable.beach);
        }
        return BitmapUtil.background;
    }

    // There is no analytics service here: events and screens are logged.
    public void trackEvent(String category, String action, String label) {
        Log.i(TAG, "event " + category + " / " + action + " / " + label);
    }

    public void trackScreenView(Activity activity, String name) {
        Log.i(TAG, "screen " + name + " in " + (activity == null ? "-" : activity.getClass().getSimpleName()));
    }

    /**
     * A banner for the screens that add one in code, its request already sent.
     */
    public AdView getAdmobAd() {
        AdView adView = new AdView(this);
        adView.loadAd(new AdRequest.Builder().build());
        return adView;
    }

    public void showAmazonAds(AdLayout amazonAd) {
        // A false result from loadAd is only logged as an event.
        if (!amazonAd.loadAd()) {
            trackEvent("Ads", "Amazon ad not loaded", "");
        }
    }
}
