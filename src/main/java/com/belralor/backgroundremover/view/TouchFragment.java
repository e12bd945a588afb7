/*
 * Shows a manual-clean button that forwards to the hosting TabActivity and, for non-pro users,
 * loads a banner ad. onCreateView stores the GreenScreenApp and logs the screen view.
 * onActivityCreated runs later and relies on that stored app to check pro status.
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

public class TouchFragment extends Fragment {

    GreenScreenApp app;

    public TouchFragment() {
        // Required empty public constructor
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_touch, container, false);
        (view.findViewById(R.id.btn_manual_clean)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View b) {

                // Clicks from any other host are ignored instead of failing a cast.
                if (getActivity() instanceof TabActivity) {
                    ((TabActivity) getActivity()).manualClean();
                }
            }
        });
        app = (GreenScreenApp) getActivity().getApplication();
        app.trackScreenView(getActivity(), "Size Image");
        return view;
    }

    public void onActivityCreated (Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // No ad listener is set, so a failed load leaves the view as it is.
        if (!app.getPro()) {
            AdView mAdView = getView().findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        }
    }


}
