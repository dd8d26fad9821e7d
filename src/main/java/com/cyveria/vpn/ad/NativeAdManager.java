/*
 * Preloads and holds one native ad for the ids from Preferences.getTestSpeedResultId(). load walks
 * the deduplicated id list through loadNextAd, moving to the next id on each failure. A success
 * stores the ad, logs timings and notifies the listener. takeAd hands the ad over and clears it,
 * which is what allows the next load, because load returns early while an ad is held or a load is
 * running.
 */
package com.cyveria.vpn.ad;

import android.os.Bundle;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.cyveria.vpn.base.BaseApplication;

import java.util.Iterator;
import java.util.LinkedHashSet;

import org.json.JSONArray;
import org.json.JSONException;

import app.ads.AdViews;
import app.ads.Analytics;
import app.config.Preferences;

public class NativeAdManager {
    private static NativeAdManager instance;
    private UnifiedNativeAd nativeAd;
    private boolean loading;
    /**
     * requestStartTime resets for each unit and loadStartTime once per load: if a first unit fails
     * after 800 ms and the second loads in 300 ms, loadTime is 1100 and requestTime 300.
     */
    private long requestStartTime;
    private long loadStartTime;

    private NativeAdManager() {
    }

    public static NativeAdManager getInstance() {
        if (instance == null) {
            instance = new NativeAdManager();
        }
        return instance;
    }

    public boolean hasAd() {
        // True only for a stored ad while no load is running.
        return nativeAd != null && !loading;
    }

    public void load(AdLoadListener listener) {
        // Skipped calls get no callback, so a caller that holds an ad must call takeAd before
        // loading again.
        if (loading || nativeAd != null) {
            return;
        }
        loadStartTime = System.currentTimeMillis();
        loading = true;
        try {
            LinkedHashSet<String> linkedHashSet = new LinkedHashSet<>();
            JSONArray jsonArray = new JSONArray(Preferences.getTestSpeedResultId());
            // built-in ad unit when none are configured
            if (jsonArray.length() <= 0) {
                jsonArray.put(0, "ca-app-pub-0000000000000000/0000000010");
            }
            for (int i = 0; i < jsonArray.length(); i++) {
                linkedHashSet.add((String) jsonArray.get(i));
            }
            Iterator<String> iterator = linkedHashSet.iterator();
            if (iterator.hasNext()) {
                loadNextAd(listener, iterator.next(), iterator);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            loading = false;
            if (listener != null) {
                listener.onAdFailed();
            }
        }
    }

    public UnifiedNativeAd takeAd() {
        // Counts a show on every call, including one that returns null because no ad is held.
        AdViews.incrementShowCount();
        UnifiedNativeAd ad = nativeAd;
        nativeAd = null;
        return ad;
    }

    private void loadNextAd(AdLoadListener listener, String adUnitId, Iterator<String> iterator) {
        requestStartTime = System.currentTimeMillis();
        // Uses the application context, so no activity is needed to load.
        AdLoader.Builder builder = new AdLoader.Builder(BaseApplication.getInstance(), adUnitId);
        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                Bundle bundle = new Bundle();
                bundle.putString("loadTime", "" + (System.currentTimeMillis() - loadStartTime));
                bundle.putString("requestTime", "" + (System.currentTimeMillis() - requestStartTime));
                Analytics.logEvent("DisNativeAdTime", bundle);

                // loading is cleared and nativeAd is set before the listener runs, so hasAd() is
                // already true inside onAdLoaded.
                loading = false;
                nativeAd = unifiedNativeAd;
                if (listener != null) {
                    listener.onAdLoaded(unifiedNativeAd);
                }
            }
        });
        VideoOptions videoOptions = new VideoOptions.Builder()
                .setStartMuted(true).build();
        NativeAdOptions adOptions = new NativeAdOptions.Builder()
                .setVideoOptions(videoOptions).build();
        builder.withNativeAdOptions(adOptions);
        AdListener adListener = new AdListener() {
            @Override
            public void onAdClicked() {
                super.onAdClicked();
                AdViews.incrementClickCount();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                // try the next ad unit, report failure when none is left
                if (iterator.hasNext()) {
                    loadNextAd(listener, iterator.next(), iterator);
                } else {
                    // Only the final failure clears loading, so hasAd() stays false until the
                    // whole list has been tried.
                    loading = false;
                    nativeAd = null;
                    if (listener != null) {
                        listener.onAdFailed();
                    }
                }
            }
        };
        // The onAdClicked() override of this listener counts clicks.
        builder.withAdListener(adListener);
        AdLoader adLoader = builder.build();
        adLoader.loadAd(new AdRequest.Builder().build());
    }
}
