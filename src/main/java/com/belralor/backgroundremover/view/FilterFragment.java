/*
 * Shows a horizontal strip of filter thumbnails under a save button and passes both a chosen
 * filter id and the save tap on to the hosting TabActivity, which does the image work. It reads
 * the pro flag from the application object for two choices: whether to show an upgrade link and
 * banner ads, and whether to offer all sixteen filters or only the first three. When the fragment
 * is destroyed, it asks the activity to load BitmapUtil.finalImage into its view again.
 */
package com.belralor.backgroundremover.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amazon.device.ads.AdLayout;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.belralor.backgroundremover.BitmapUtil;
import com.belralor.backgroundremover.GreenScreenApp;
import com.belralor.backgroundremover.R;
import com.belralor.backgroundremover.adapter.FilterAdapter;
import com.belralor.backgroundremover.model.FilterImage;

import java.util.Arrays;

public class FilterFragment extends Fragment implements View.OnClickListener {
  // Native library used by the image filters.
  static {
    // Runs once, when the class is first initialised; if the library cannot be found,
    // System.loadLibrary throws UnsatisfiedLinkError and the class fails to load.
    System.loadLibrary("NativeImageProcessor");
  }

  /**
   * Fallback banner, set only on the free path. It stays null for pro users, which is why
   * onDestroy checks it first.
   */
  private AdLayout amazonAd;
  private GreenScreenApp appState;
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View root = inflater.inflate(R.layout.fragment_filter, container, false);
    Button save = root.findViewById(R.id.btn_save_filter);
    save.setOnClickListener(this);
    // appState is assigned here and read later by onClick and the ad listener, so those rely on
    // onCreateView having run.
    appState = (GreenScreenApp) getActivity().getApplication();
    appState.trackScreenView(getActivity(), "Filter Image");
    ((TabActivity) getActivity()).canMove = false;
    if (!appState.getPro()) {
      TextView goPro = root.findViewById(R.id.tv_pro);
      goPro.setVisibility(View.VISIBLE);
      goPro.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          startActivity(new Intent(appState.getApplicationContext(),GoingProActivity.class));
        }
      });


      AdView mAdView = root.findViewById(R.id.adView);
      AdRequest adRequest = new AdRequest.Builder().build();
      mAdView.loadAd(adRequest);

      amazonAd = root.findViewById(R.id.adview_amazon);
      // If the AdMob request fails, the error code is logged, the AdMob view is hidden and the
      // Amazon layout is shown in its place.
      mAdView.setAdListener(new AdListener() {
        @Override
        public void onAdFailedToLoad(int errorCode) {
          GreenScreenApp.getInstance().trackEvent("Ads", "Ads failed to load home screen (filter)"," " + errorCode);
          mAdView.setVisibility(View.GONE);
          amazonAd.setVisibility(View.VISIBLE);
          appState.showAmazonAds(amazonAd);
        }
      });
    }
    RecyclerView mRecyclerView = root.findViewById(R.id.rv_filters);
    // Each entry pairs an id from 0 to 15 with its thumbnail drawable.
    FilterImage[] images = {
            new FilterImage(0, R.drawable.filter_struck),
            new FilterImage(1, R.drawable.filter_clarendon),
            new FilterImage(2, R.drawable.filter_oldman),
            new FilterImage(3, R.drawable.filter_mars),
            new FilterImage(4, R.drawable.filter_rise),
            new FilterImage(5, R.drawable.filter_april),
            new FilterImage(6, R.drawable.filter_amazon),
            new FilterImage(7, R.drawable.filter_starlit),
            new FilterImage(8, R.drawable.filter_whisper),
            new FilterImage(9, R.drawable.filter_lime),
            new FilterImage(10, R.drawable.filter_haan),
            new FilterImage(11, R.drawable.filter_bluemess),
            new FilterImage(12, R.drawable.filter_adele),
            new FilterImage(13, R.drawable.filter_cruz),
            new FilterImage(14, R.drawable.filter_metropolis),
            new FilterImage(15, R.drawable.filter_audrey),
    };
    RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(
            appState.getApplicationContext(),
            LinearLayoutManager.HORIZONTAL,
            false);
    if (!appState.getPro()) {
      // copyOfRange excludes its end index, so free users keep indices 0, 1 and 2: struck,
      // clarendon and oldman.
      images = Arrays.copyOfRange(images,0,3);

    }
    mRecyclerView.setAdapter(new FilterAdapter(images, this));
    mRecyclerView.setLayoutManager(mLayoutManager);


    return root;
  }

  @Override
  public void onDestroy() {
    if (amazonAd != null) {
      amazonAd.destroy();
    }
    TabActivity activity = (TabActivity) getActivity();
    // getActivity can already return null at this point, so the reload only happens while the
    // fragment is still attached.
    if (activity != null) activity.loadBitmapIntoView(BitmapUtil.finalImage);
    super.onDestroy();
  }

  /**
   * Forwards the filter id to the host activity and does nothing once the fragment is detached.
   */
  public void filterImage(int id) {
    TabActivity activity = (TabActivity) getActivity();
    if (activity == null) return;
    activity.filterImage(id);
  }

  @Override
  public void onClick(View view) {
    TabActivity activity = (TabActivity) getActivity();
    if (activity == null) return;
    // Logs an analytics event, then asks the host to save the filtered image.
    appState.trackEvent("Filter","Vignette","Vignette");
    activity.saveFilterImage();
  }

}
