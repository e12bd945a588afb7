/*
 * Lets the user pick a brightness percentage on a seek bar and apply it through the host
 * TabActivity. The bar starts at the app's stored size level, and a label mirrors its value while
 * the user drags. The button sends the bar's current position. Non-pro users also get a Google
 * banner with an Amazon fallback when loading fails. onDestroy drops the activity and app
 * references and frees the Amazon layout.
 */
package com.belralor.backgroundremover.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.amazon.device.ads.AdLayout;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.belralor.backgroundremover.GreenScreenApp;
import com.belralor.backgroundremover.R;

public class BrightnessFragment extends Fragment {

    private Activity activity;
    private GreenScreenApp appState;
    private SeekBar brightnessSeek;
    private TextView brightness_amount_text;
    private AdLayout amazonAd;

    /**
     * Dragging only updates the label; brightness changes only when the button is pressed. For
     * example, a bar at 65 reads as the title followed by " 65%".
     */
    private SeekBar.OnSeekBarChangeListener brightnessListener = new SeekBar.OnSeekBarChangeListener() {
        public void onProgressChanged(SeekBar sb, int progress, boolean fromUser) {
            brightness_amount_text.setText(getResources().getString(R.string.seek_bar_brightness_title) + " " + progress + "%");
        }

        public void onStartTrackingTouch(SeekBar sb) {
        }

        public void onStopTrackingTouch(SeekBar sb) {
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        final ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_brightness, container, false);

        activity = getActivity();
        appState = ((GreenScreenApp) activity.getApplication());
        appState.trackScreenView(getActivity(),"Change Brightness");
        activity = getActivity();

        brightness_amount_text = rootView.findViewById(R.id.brightness_text);

        brightnessSeek = rootView.findViewById(R.id.brightness_seek);
        // The listener is attached after setProgress, so this starting value never reaches it.
        brightnessSeek.setProgress(appState.getSizeLevel());
        brightnessSeek.setOnSeekBarChangeListener(brightnessListener);

        // The label is written by hand here because the listener missed the initial position; both
        // read getSizeLevel(), so bar and label agree on open.
        brightness_amount_text.setText(getResources().getString(R.string.seek_bar_brightness_title) + " " + appState.getSizeLevel() + "%");

        final View brightBtn = rootView.findViewById(R.id.button_brightness);
        brightBtn.setOnClickListener(v -> {
            // Unchecked cast: this fragment must be hosted by TabActivity, or the click throws.
            // The current bar position is passed as the brightness value, e.g. 40 for a bar at
            // 40%.
            ((TabActivity) activity).changeBrightness(brightnessSeek.getProgress());
        });

        if (!appState.getPro()) {
            //Ad

            final AdView mAdView = rootView.findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
            this.amazonAd = rootView.findViewById(R.id.adview_amazon);

            mAdView.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    GreenScreenApp.getInstance().trackEvent("Ads", "Ads failed to load home screen (Brightness)", " " + errorCode);
                    mAdView.setVisibility(View.GONE);
                    amazonAd.setVisibility(View.VISIBLE);
                    // Errors in the Amazon fallback are swallowed so an ad failure cannot crash
                    // the screen. The null check covers a callback that arrives after onDestroy
                    // has cleared appState.
                    try {
                        if (appState != null && amazonAd != null)
                            appState.showAmazonAds(amazonAd);
                    } catch (Exception ignored) {
                    }
                }
            });

        }

        return rootView;
    }

    @Override
    public void onDestroy() {
        // Clearing these stops the fragment holding the activity and application once destroyed. A
        // later ad callback then skips the fallback through its null check.
        activity = null;
        appState = null;
        if (this.amazonAd != null) this.amazonAd.destroy();
        super.onDestroy();
    }
}
