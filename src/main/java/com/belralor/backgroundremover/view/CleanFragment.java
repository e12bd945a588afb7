/*
 * Editing tab where the user chooses a keying level on a seek bar, sees the current transparency
 * percentage from BitmapUtil, and can open a view of the sample area. The level is saved, and
 * TabActivity.cleanImage called, only when the key button is pressed; moving the seek bar just
 * updates its label. onCreateView builds the view and the ads, and onActivityCreated wires the
 * controls through getView(). updatePercentage does nothing until that second step has run.
 */
package com.belralor.backgroundremover.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.amazon.device.ads.AdLayout;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.belralor.backgroundremover.BitmapUtil;
import com.belralor.backgroundremover.GreenScreenApp;
import com.belralor.backgroundremover.R;

public class CleanFragment extends Fragment {

    /**
     * Intent extra set to true when PictureViewer is opened from the sample-area control.
     */
    public static final String SHOW_SAMPLE_AREA = "SHOW_SAMPLE_AREA";
    private Activity activity;
    private GreenScreenApp appState;
    private TextView keying_amount_text;
    private SeekBar cleanSeek;
    private TextView tvPercent, tvSampleView;
    private AdView mAdView;
    private AdLayout amazonAd;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = getActivity();
        View rootView = inflater.inflate(R.layout.fragment_clean, container, false);

        appState = (GreenScreenApp) activity.getApplication();
        appState.trackScreenView(getActivity(), "Clean Image");

        // Do not show Ads if user purchased Pro Version.
        if (!appState.getPro()) {
            amazonAd = rootView.findViewById(R.id.adview_amazon);
            mAdView = rootView.findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);

            // Add Ads Listener to show amazon ads if google ads fail to load.
            mAdView.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int i) {
                    GreenScreenApp.getInstance().trackEvent("Ads",
                            "Ads failed to load clean fragment", " " + i);
                    mAdView.setVisibility(View.GONE);
                    amazonAd.setVisibility(View.VISIBLE);
                    GreenScreenApp.getInstance().showAmazonAds(amazonAd);
                }
            });
        }

        tvPercent = rootView.findViewById(R.id.tv_percent);
        // Shows the stored percentage as a bare value such as "42%", without the prefix that
        // updatePercentage adds later.
        String text = BitmapUtil.percentage + "%";
        tvPercent.setText(text);

        TextView tvSampleArea = rootView.findViewById(R.id.tvSampleArea);
        tvSampleArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent foregroundView = new Intent(getContext(), PictureViewer.class);
                foregroundView.putExtra(SHOW_SAMPLE_AREA, true);
                startActivity(foregroundView);
            }
        });
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        cleanSeek = getView().findViewById(R.id.keying_seek);
        keying_amount_text = getView().findViewById(R.id.key_text);
        // The bar starts at the saved key level; the level is not saved again until the key button
        // is pressed.
        cleanSeek.setProgress(appState.getKeyLevel());
        cleanSeek.setOnSeekBarChangeListener(keyListener);

        ImageView ic_minus = getView().findViewById(R.id.ic_minus);
        ImageView ic_add = getView().findViewById(R.id.ic_add);

        // The minus and plus icons step the level by one and stop at 0 and at the bar's maximum.
        // setProgress also fires keyListener, which refreshes the label.
        ic_minus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (cleanSeek.getProgress() > 0)
                    cleanSeek.setProgress(cleanSeek.getProgress() - 1);
            }
        });

        ic_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (cleanSeek.getProgress() < cleanSeek.getMax())
                    cleanSeek.setProgress(cleanSeek.getProgress() + 1);
            }
        });

        keying_amount_text.setText(getResources().getString(R.string.seek_bar_key_title) + " "
                + appState.getKeyLevel() + "%");

        View buttonKey = getView().findViewById(R.id.button_key);
        buttonKey.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chosen level is saved before TabActivity.cleanImage is called. The host
                // activity must be a TabActivity, or the cast fails.
                appState.saveKeyLevel(cleanSeek.getProgress());
                ((TabActivity) activity).cleanImage();
            }
        });
    }

    private SeekBar.OnSeekBarChangeListener keyListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seek, int progress, boolean fromUser) {
            // Only the label follows the drag; nothing is saved here.
            keying_amount_text.setText(getResources().getString(R.string.seek_bar_key_title) + " " + progress + "%");
        }

        public void onStartTrackingTouch(SeekBar seek) {
        }

        public void onStopTrackingTouch(SeekBar seek) {
        }
    };

    @Override
    public void onDestroy() {
        // Drops the activity and app references, then releases any ad views that were created.
        activity = null;
        appState = null;
        if (amazonAd != null)
            amazonAd.destroy();
        if (mAdView != null)
            mAdView.destroy();
        super.onDestroy();
    }

    public void updatePercentage() {
        // keying_amount_text is only set in onActivityCreated, so calls that arrive before that
        // are ignored; tvPercent then gets the prefixed text.
        if (keying_amount_text != null) {
            tvPercent.setText("Percentage Transparent: " + BitmapUtil.percentage + "%");
        }
    }
}
