/*
 * Keeps one interstitial ad for the ids from Preferences.getTestSpeedInId() and refills itself:
 * takeAd hands over the cached ad and at once starts a new load with no listener. load walks the
 * deduplicated ids through loadNextAd, and each failure moves to the next id. A success replaces
 * the cached ad, logs timings and clears loading.
 */
package com.cyveria.vpn.ad;

import android.os.Bundle;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.cyveria.vpn.base.BaseApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import app.ads.AdViews;
import app.ads.Analytics;
import app.config.Preferences;

public class SpeedTestInterstitialAd {
    private static SpeedTestInterstitialAd instance;
    private List<InterstitialAd> ads = Collections.synchronizedList(new ArrayList<>());
    /**
     * Set for the whole pass over the ids; it is the only guard in load.
     */
    public boolean loading;
    private long requestStartTime;
    /**
     * Set once per load, while requestStartTime is set per unit, so loadTime includes earlier
     * failed units and requestTime covers only the unit that loaded.
     */
    private long loadStartTime;

    private SpeedTestInterstitialAd() {
    }

    public static SpeedTestInterstitialAd getInstance() {
        if (instance == null) {
            instance = new SpeedTestInterstitialAd();
        }
        return instance;
    }

    public boolean isAdReady() {
        if (ads != null && ads.size() > 0 && ads.get(0).isLoaded()) {
            return true;
        }
        return false;
    }

    /**
     * Needs a cached ad, since get(0) on an empty list throws. The refill started here reports to
     * no one, and its result shows up only later through isAdReady.
     */
    public InterstitialAd takeAd() {
        InterstitialAd ad = ads.get(0);
        ads.clear();
        // Does nothing when a load is already running, so the cache stays empty until that load
        // ends.
        load(null);
        return ad;
    }

    private void loadNextAd(AdLoadListener listener, String adUnitId, Iterator<String> iterator) {
        requestStartTime = System.currentTimeMillis();
        InterstitialAd ad = new InterstitialAd(BaseApplication.getInstance());
        ad.setAdUnitId(adUnitId);
        ad.setAdListener(new AdListener() {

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
                    loading = false;
                    if (listener != null) {
                        listener.onAdFailed();
                    }
                }
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // Clearing first keeps at most one cached ad.
                ads.clear();
                ads.add(0, ad);

                Bundle bundle = new Bundle();
                bundle.putString("loadTime", "" + (System.currentTimeMillis() - loadStartTime));
                bundle.putString("requestTime", "" + (System.currentTimeMillis() - requestStartTime));
                Analytics.logEvent("TestSpeedInAdTime", bundle);

                loading = false;
                if (listener != null) {
                    listener.onAdLoaded(null);
                }
            }
        });
        ad.loadAd(new AdRequest.Builder().build());
    }

    public void load(AdLoadListener listener) {
        // There is no ready-ad check, so calling load with a cached ad fetches a new one that
        // replaces it on success. A call made during a load returns without notifying its
        // listener.
        if (loading) {
            return;
        }
        loadStartTime = System.currentTimeMillis();
        loading = true;
        try {
            LinkedHashSet<String> linkedHashSet = new LinkedHashSet<>();
            JSONArray jsonArray = new JSONArray(Preferences.getTestSpeedInId());
            // built-in ad unit when none are configured
            if (jsonArray.length() <= 0) {
                jsonArray.put(0, "ca-app-pub-0000000000000000/0000000009");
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
}
