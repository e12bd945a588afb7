/*
 * Inflates the blend screen, logs a "Blend" screen view and, for non-pro users, loads a Google
 * banner into the layout's ad view. Unlike the background and brightness fragments, it adds no
 * click handling and no fallback when the ad fails to load. It therefore keeps no state that needs
 * releasing.
 */
package com.belralor.backgroundremover.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.belralor.backgroundremover.GreenScreenApp;
import com.belralor.backgroundremover.R;

public class BlendFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        final View view = inflater.inflate(R.layout.fragment_blend, container, false);

        final GreenScreenApp appState = (GreenScreenApp) getActivity().getApplication();
        appState.trackScreenView(getActivity(),"Blend");

        if (!appState.getPro()) {

            //Ad
            AdView mAdView = view.findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        }

        return view;
    }
}
