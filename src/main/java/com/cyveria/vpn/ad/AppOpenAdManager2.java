/*
 * Loads one app open ad from an ordered list of ad unit ids and can show it as soon as it arrives.
 * loadAds parses the configured id list, drops repeats and passes the first id to loadAd. Each
 * load failure takes the next id from the same iterator until the list runs out. The loaded ad
 * stays in appOpenAd and blocks further loads until a full-screen callback clears it. For an
 * immediate show, a caller sets listener, activity and showWhenReady before loadAds; isShowing is
 * static and shared by every instance.
 */
package com.cyveria.vpn.ad;

import android.app.Activity;
import android.os.Bundle;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.cyveria.vpn.base.BaseApplication;

import java.util.Iterator;
import java.util.LinkedHashSet;

import org.json.JSONArray;
import org.json.JSONException;

import app.ads.AdViews;
import app.ads.Analytics;
import app.config.Preferences;

public class AppOpenAdManager2 {
    /**
     * Optional; every callback checks it for null, so events are dropped when it is unset.
     */
    public AppOpenAdListener listener;

    /**
     * loadStartTime marks the start of the whole loadAds run and requestStartTime the start of the
     * current unit's request: if a first unit fails after 800 ms and a second loads 300 ms later,
     * loadTime logs 1100 and requestTime 300.
     */
    private long loadStartTime;
    private long requestStartTime;
    private AppOpenAd appOpenAd = null;
    private AppOpenAd.AppOpenAdLoadCallback loadCallback;
    /**
     * Needs to be non-null, with showWhenReady true, for a loaded ad to be shown; otherwise the ad
     * is only held.
     */
    public Activity activity = null;
    public boolean showWhenReady;

    private static boolean isShowing = false;

    public interface AppOpenAdListener {
        void onDismissed();

        void onShown();

        void onLoaded();

        void onLoadFailed();
    }

    /**
     * Stays true until the dismissed or failed-to-show callback clears the ad, so a held ad blocks further loads.
     */
    public boolean isAdAvailable() {
        return appOpenAd != null;
    }

    private AdRequest createAdRequest() {
        return new AdRequest.Builder().build();
    }


    /**
     * A malformed id list does not throw to the caller; it is reported as onLoadFailed. The
     * LinkedHashSet keeps first-seen order while removing repeats, so [a, b, a] tries a and then
     * b.
     */
    public void loadAds() {
        try {
            loadStartTime = System.currentTimeMillis();
            LinkedHashSet<String> linkedHashSet = new LinkedHashSet<>();
            JSONArray jsonArray = new JSONArray(Preferences.getSplashOpenId());
            // built-in ad unit when none are configured
            if (jsonArray.length() <= 0) {
                jsonArray.put(0, "ca-app-pub-0000000000000000/0000000008");
            }
            for (int i = 0; i < jsonArray.length(); i++) {
                String id = (String) jsonArray.get(i);
                linkedHashSet.add(id);
            }
            Iterator<String> iterator = linkedHashSet.iterator();
            if (iterator.hasNext()) {
                loadAd(iterator.next(), iterator);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            if (listener != null) {
                listener.onLoadFailed();
            }
        }
    }

    private void loadAd(String adUnitId, Iterator<String> iterator) {
        // Returns with no callback at all while an ad is held, so the listener hears nothing for
        // that call.
        if (isAdAvailable()) {
            return;
        }
        requestStartTime = System.currentTimeMillis();
        // The callback closes over the shared iterator, so a retry continues from where the
        // previous attempt stopped instead of restarting the list.
        loadCallback = new AppOpenAd.AppOpenAdLoadCallback() {
            @Override
            public void onAppOpenAdLoaded(AppOpenAd ad) {
                Bundle bundle = new Bundle();
                bundle.putString("loadTime", "" + (System.currentTimeMillis() - loadStartTime));
                bundle.putString("requestTime", "" + (System.currentTimeMillis() - requestStartTime));
                Analytics.logEvent("SplashOpenAdTime", bundle);

                // Stored before onLoaded runs, so a listener that checks isAdAvailable() already
                // sees the ad.
                appOpenAd = ad;
                if (listener != null) {
                    listener.onLoaded();
                }
                // show right away when requested and nothing else is on screen
                if (showWhenReady && !isShowing && isAdAvailable() && activity != null) {
                    FullScreenContentCallback fullScreenContentCallback =
                            new FullScreenContentCallback() {
                                @Override
                                public void onAdDismissedFullScreenContent() {
                                    appOpenAd = null;
                                    isShowing = false;
                                    if (listener != null) {
                                        listener.onDismissed();
                                    }
                                }

                                @Override
                                public void onAdFailedToShowFullScreenContent(AdError adError) {
                                    // Dropping the ad lets a later loadAds fetch a new one; the
                                    // listener gets onDismissed, the same signal as a normal
                                    // close.
                                    appOpenAd = null;
                                    if (listener != null) {
                                        listener.onDismissed();
                                    }
                                }

                                @Override
                                public void onAdShowedFullScreenContent() {
                                    AdViews.incrementShowCount();
                                    // Set when the ad shows and cleared when it is dismissed. A failure
                                    // to show leaves it unchanged.
                                    isShowing = true;
                                    if (listener != null) {
                                        listener.onShown();
                                    }
                                }
                            };
                    appOpenAd.show(activity, fullScreenContentCallback);
                }
            }

            @Override
            public void onAppOpenAdFailedToLoad(LoadAdError loadAdError) {
                super.onAppOpenAdFailedToLoad(loadAdError);
                // try the next ad unit, report failure when none is left
                if (iterator.hasNext()) {
                    loadAd(iterator.next(), iterator);
                } else {
                    if (listener != null) {
                        listener.onLoadFailed();
                    }
                }
            }

        };
        AdRequest request = createAdRequest();
        // Loads with the application context, so loading does not depend on activity being set.
        AppOpenAd.load(BaseApplication.getInstance(), adUnitId, request,
                AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, loadCallback);
    }
}
