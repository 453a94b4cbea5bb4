/*
 * Shows an ad banner in a FrameLayout, but only when the loaded config has an ad unit and lists
 * this fragment's screen type among its ad placements. onInflate reads the layout attributes
 * (screen type, whether to reserve space, background color) before onCreateView builds the frame
 * and starts a background config reload. Each onResume re-checks the config and adds at most one
 * AdView at a time. The AdView stays hidden until its listener reports a loaded ad. Pause, resume
 * and destroy are forwarded to the AdView while it exists.
 */
package com.dalnoro.android.activity.common.banner;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.dalnoro.android.R;
import com.dalnoro.android.data.DataLoader;
import com.dalnoro.android.data.PFSettings;

import java.util.List;

public class BannerFragment extends Fragment {

    private FrameLayout rootView;
    private String screenType;
    private boolean reserveSpace;
    private int backgroundColor;
    private AdView adView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // createRootView reads backgroundColor, which onInflate has already set when the fragment
        // comes from a layout tag.
        rootView = createRootView();
        // The reload runs off the main thread; shouldShowBanner reads the config again on each
        // resume.
        new AsyncTask<Void, Void, Void> () {
            @Override
            protected Void doInBackground(Void... voids) {
                DataLoader.getInstance().reloadConfigIfNeeded();
                return null;
            }
        }.execute();
        return rootView;
    }

    private void scheduleShowBannerIfNeeded() {
        showBannerIfNeeded();
    }

    private void showBannerIfNeeded() {
        // The adView null check keeps repeated resumes from stacking more banners into the same
        // frame.
        if(shouldShowBanner() && adView == null)
            showBanner();
    }

    private void showBanner() {
        adView = createBannerView();
        // Until onAdLoaded switches it to VISIBLE, INVISIBLE keeps the banner's space in the
        // layout while GONE collapses it.
        adView.setVisibility(reserveSpace ? View.INVISIBLE : View.GONE);
        rootView.addView(adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    @Override
    public void onPause() {
        if(adView != null)
            adView.pause();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // super.onResume runs first, so the banner is only added to a resumed fragment; the banner
        // is then resumed right after creation or on every later resume.
        scheduleShowBannerIfNeeded();
        if(adView != null)
            adView.resume();
    }

    @Override
    public void onDestroyView() {
        // The banner belongs to the frame going away; onResume adds a new one to the next frame.
        if(adView != null) {
            adView.destroy();
            adView = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        if(adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    private FrameLayout createRootView() {
        FrameLayout fl = new FrameLayout(getContext());
        fl.setBackgroundColor(backgroundColor);
        return fl;
    }

    private AdView createBannerView() {
        String adUnit = PFSettings.getInstance().getConfig().getAdUnit();
        AdView adView = new AdView(getContext());
        adView.setAdUnitId(adUnit);
        // SMART_BANNER makes the ad span the screen width.
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdListener(new BannerFragmentAdListener());
        return adView;
    }

    @Override
    public void onInflate(Context context, AttributeSet attrs, Bundle savedInstanceState) {
        super.onInflate(context, attrs, savedInstanceState);

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.BannerFragment);
        screenType = ta.getString(R.styleable.BannerFragment_screenType);
        // reserveSpace defaults to false, and the background defaults to the white color resource.
        reserveSpace = ta.getBoolean(R.styleable.BannerFragment_reserveSpace, false);
        backgroundColor = ta.getColor(R.styleable.BannerFragment_backgroundColor,
                context.getResources().getColor(R.color.white));
        ta.recycle();
    }

    /**
     * Returns false if the ad unit or the placement list is null; otherwise returns true only when
     * the list contains screenType.
     */
    private boolean shouldShowBanner() {
        String adUnit = PFSettings.getInstance().getConfig().getAdUnit();
        List<String> placements = PFSettings.getInstance().getConfig().getAdPlacements();
        if(adUnit == null || placements == null)
            return false;

        return placements.contains(screenType);
    }

    private class BannerFragmentAdListener extends AdListener {

        @Override
        public void onAdLoaded() {
            // This reads the outer adView field, so it shows whichever banner the fragment
            // currently holds.
            adView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAdFailedToLoad(LoadAdError i) {
            super.onAdFailedToLoad(i);
        }

    }

}
