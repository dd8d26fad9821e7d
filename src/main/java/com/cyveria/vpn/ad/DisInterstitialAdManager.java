/*
 * Loads one interstitial ad for disconnect use. load() does nothing while a load is running.
 * Otherwise it builds an ordered set of ids with no repeats from preferences, and requestAd tries
 * them in turn through a shared iterator until one loads or all fail. The loaded ad sits at index
 * 0 of ads. isReady() checks it, and takeAd() hands it out and empties the list. The listener is
 * called on success and on the final failure, with no timeout.
 */
package com.cyveria.vpn.ad;

import android.os.Bundle;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.cyveria.vpn.base.BaseApplication;

import app.ads.AdViews;
import app.ads.Analytics;
import app.config.Preferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class DisInterstitialAdManager {

    /**
     * Set once per load() call, so loadTime covers every fallback request.
     */
    private long loadStartTime;
    private long requestStartTime;
    private static DisInterstitialAdManager instance;
    /**
     * Holds at most one ad, because each success clears the list before adding to it.
     */
    private List<InterstitialAd> ads = Collections.synchronizedList(new ArrayList<InterstitialAd>());
    /**
     * Blocks overlapping loads. A success, the final failure or a JSON error sets it back to
     * false.
     */
    public boolean loading;

    private DisInterstitialAdManager() {
    }

    public static DisInterstitialAdManager getInstance() {
        if (instance == null) {
            instance = new DisInterstitialAdManager();
        }
        return instance;
    }

    // Requests one ad unit id and falls back to the next one on failure
    private void requestAd(final AdLoadListener listener, String id, final Iterator<String> iterator) {
        requestStartTime = System.currentTimeMillis();
        final InterstitialAd ad = new InterstitialAd(BaseApplication.getInstance());
        ad.setAdUnitId(id);
        AdListener adListener = new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // Clearing first keeps only the newest ad, dropping one not yet taken.
                ads.clear();
                ads.add(0, ad);
                Bundle bundle = new Bundle();
                bundle.putString("loadTime", "" + (System.currentTimeMillis() - loadStartTime));
                bundle.putString("requestTime", "" + (System.currentTimeMillis() - requestStartTime));
                Analytics.logEvent("DisInAdTime", bundle);
                loading = false;
                if (listener != null) {
                    // The listener gets null rather than the ad; callers get the ad through
                    // takeAd().
                    listener.onAdLoaded(null);
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                // Each failure moves the shared iterator forward, so each id is requested once, in
                // list order.
                if (iterator.hasNext()) {
                    requestAd(listener, iterator.next(), iterator);
                } else {
                    loading = false;
                    if (listener != null) {
                        listener.onAdFailed();
                    }
                }
            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();
                AdViews.incrementClickCount();
            }
        };
        ad.setAdListener(adListener);
        AdRequest adRequest = new AdRequest.Builder().build();
        ad.loadAd(adRequest);
    }

    public boolean isReady() {
        // Needs the stored ad to report itself loaded, not just to be in the list.
        return ads != null && ads.size() > 0 && ads.get(0).isLoaded();
    }

    public InterstitialAd takeAd() {
        // Throws IndexOutOfBoundsException on an empty list, so callers check isReady() first.
        InterstitialAd  interstitialAd = ads.get(0);
        ads.clear();
        return interstitialAd;
    }

    public void load(final AdLoadListener listener) {
        // A call during a running load returns without calling its listener.
        if (loading) {
            return;
        }

        loadStartTime = System.currentTimeMillis();
        loading = true;
        try {
            LinkedHashSet<String> linkedHashSet = new LinkedHashSet<>();
            // The stored value must parse as a JSON array of strings; a parse failure clears
            // loading and reports onAdFailed.
            JSONArray idList = new JSONArray(Preferences.getDisconnectInId());
            if (idList.length() <= 0) {
                // An empty array gets three built-in ids, tried in this order.
                idList.put(0, "ca-app-pub-0000000000000000/0000000008");
                idList.put(1, "ca-app-pub-0000000000000000/0000000009");
                idList.put(2, "ca-app-pub-0000000000000000/0000000010");
            }
            for (int i = 0; i < idList.length(); i++) {
                linkedHashSet.add((String) idList.get(i));
            }
            Iterator<String> iterator = linkedHashSet.iterator();
            if (iterator.hasNext()) {
                requestAd(listener, iterator.next(), iterator);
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
