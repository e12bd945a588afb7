/*
 * Lets the user pick an image size percentage with a seek bar and hands the choice to the hosting
 * TabActivity. onCreateView fetches the GreenScreenApp state and logs the screen view.
 * onActivityCreated runs afterwards and relies on that state: it seeds the seek bar and label from
 * the saved size level and wires the apply button, which saves the level and then calls sizeImage
 * on the host. For non-pro users it loads a banner ad and, if that fails, hides it and shows a
 * second ad layout instead, which onDestroy later releases.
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
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.belralor.backgroundremover.GreenScreenApp;
import com.belralor.backgroundremover.R;

public class SizeFragment extends Fragment {

    private Activity activity;
    private SeekBar sizeSeek;
    private TextView size_amount_text;
    private AdLayout amazonAd;
    private GreenScreenApp appState;

    public SizeFragment() {
        // Required empty public constructor
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_size, container, false);
        activity = getActivity();
        // The application object must be a GreenScreenApp; the cast throws ClassCastException
        // otherwise.
        appState = (GreenScreenApp) activity.getApplication();
        appState.trackScreenView(getActivity(), "Size Image");

        activity = getActivity();

        return view;
    }

    public void onActivityCreated (Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        size_amount_text = getView().findViewById(R.id.size_text);
        sizeSeek = getView().findViewById(R.id.size_seek);
        // The listener is attached only after this call, so setting the initial progress does not
        // fire sizeListener; the label below is therefore set by hand.
        sizeSeek.setProgress(appState.getSizeLevel());
        sizeSeek.setOnSeekBarChangeListener(sizeListener);

        // The label is the size title, a space, the level and a percent sign, e.g. level 75 gives
        // "<title> 75%".
        size_amount_text.setText(getResources().getString(R.string.seek_bar_size_title)+" "+appState.getSizeLevel()+"%");

        getView().findViewById(R.id.button_size).setOnClickListener(new View.OnClickListener() {
            public void onClick (View button) {
                // The level is stored before sizeImage runs; the host must be a TabActivity or the
                // cast throws.
                appState.saveSizeLevel(sizeSeek.getProgress());
                ((TabActivity) activity).sizeImage();
            }
        });

        if (!appState.getPro()) {
            final AdView mAdView = getView().findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
            // amazonAd is assigned only on this non-pro path, so it stays null for pro users and
            // onDestroy skips it.
            amazonAd = getView().findViewById(R.id.adview_amazon);
            mAdView.setAdListener(new AdListener() {

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    GreenScreenApp.getInstance().trackEvent("Ads", "Ads failed to load home screen (Size) ", " "+errorCode);
                    mAdView.setVisibility(View.GONE);
                    amazonAd.setVisibility(View.VISIBLE);
                    try {
                        // appState is set to null in onDestroy, so it is checked here; any
                        // exception while showing the fallback ad is recorded to Crashlytics and
                        // not rethrown.
                        if (appState != null && amazonAd != null) {
                            appState.showAmazonAds(amazonAd);
                        }

                    } catch (Exception prob) {
                        FirebaseCrashlytics.getInstance().recordException(prob);
                    }
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        if (amazonAd != null ) {
            amazonAd.destroy();
        }
        activity = null;
        appState = null;
        super.onDestroy();
    }

    private SeekBar.OnSeekBarChangeListener sizeListener = new SeekBar.OnSeekBarChangeListener() {

        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {
            // fromUser is ignored, so programmatic progress changes update the label too.
            size_amount_text.setText(getResources().getString(R.string.seek_bar_size_title)+" "+String.valueOf(progress)+"%");
        }

        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };


}
