/*
 * Fragment with one button that hands background import to its host TabActivity, plus a banner ad
 * for non-pro users. On creation it logs a screen view and loads a Google ad. If that load fails,
 * the Google view is hidden and an Amazon ad layout is shown in its place. The Amazon layout is
 * kept in a field so onDestroy can free it.
 */
package com.belralor.backgroundremover.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.amazon.device.ads.AdLayout;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.belralor.backgroundremover.GreenScreenApp;
import com.belralor.backgroundremover.R;

public class BackgroundFragment extends Fragment {

    private AdLayout amazonAd;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        final View view = inflater.inflate(R.layout.fragment_background, container, false);

        Button importBitmap = view.findViewById(R.id.btn_background);

        importBitmap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity act = getActivity();
                // The instanceof check makes the button do nothing when the fragment is hosted by
                // any other activity, or when it is detached and getActivity() returns null.
                if (act instanceof TabActivity) {
                    ((TabActivity) act).importBackgroundWithPermission();
                }

            }
        });

        final GreenScreenApp appState = (GreenScreenApp) getActivity().getApplication();
        appState.trackScreenView(getActivity(),"Background");

        // Pro users get no ads: neither view is loaded and amazonAd stays null.
        if (!appState.getPro()) {

            //Ad
            final AdView mAdView = view.findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
            this.amazonAd = view.findViewById(R.id.adview_amazon);
            mAdView.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    // The fallback runs only after the Google request fails. The error code is
                    // logged with a leading space.
                    GreenScreenApp.getInstance().trackEvent("Ads", "Ads failed to load home screen (background)", " " + errorCode);
                    mAdView.setVisibility(View.GONE);
                    amazonAd.setVisibility(View.VISIBLE);
                    appState.showAmazonAds(amazonAd);
                }
            });
        }

        return view;
    }

    @Override
    public void onDestroy() {
        // The null check covers pro users, for whom the Amazon layout is never looked up.
        if (this.amazonAd != null) this.amazonAd.destroy();
        super.onDestroy();
    }
}
