/*
 * Loads one interstitial ad for connect use and puts a time limit on the wait. load() builds an
 * ordered set of ids with no repeats, and requestAd tries them one after another through a shared
 * iterator. A delayed handler task reports failure if nothing has arrived within the wait time
 * stored in preferences. The notified flag makes sure the listener hears only one outcome per
 * load: success, final failure or timeout, whichever comes first. A loaded ad sits at index 0 of
 * ads until takeAd hands it out and empties the list.
 */
package com.cyveria.vpn.ad;

import android.os.Bundle;
import android.os.Handler;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.LoadAdError;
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

public class ConnectInterstitialAdManager {

    /**
     * Set once per load() call, so the logged loadTime covers every fallback request.
     */
    private long loadStartTime;
    private long requestStartTime;
    private static ConnectInterstitialAdManager instance;
    /**
     * Holds at most one ad, because each success clears the list before adding to it.
     */
    private List<InterstitialAd> ads = Collections.synchronizedList(new ArrayList<InterstitialAd>());
    /**
     * True from the start of load() until a success, the final failure or a JSON error. While it
     * is true, load() does nothing.
     */
    public boolean loading;
    private Handler handler = new Handler();
    /**
     * Guards the single listener callback per load. It is shared by the request callbacks and the
     * timeout task.
     */
    private boolean notified;

    private ConnectInterstitialAdManager() {
    }

    public static ConnectInterstitialAdManager getInstance() {
        if (instance == null) {
            instance = new ConnectInterstitialAdManager();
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
                // Clearing before adding keeps only the newest ad in the list.
                ads.clear();
                ads.add(0, ad);
                Bundle bundle = new Bundle();
                bundle.putString("loadTime", "" + (System.currentTimeMillis() - loadStartTime));
                bundle.putString("requestTime", "" + (System.currentTimeMillis() - requestStartTime));
                Analytics.logEvent("ConnectInAdLoadTime", bundle);
                loading = false;
                // If the timeout has already reported failure, a late success still stores the ad,
                // so isReady() becomes true, but the listener is not called a second time.
                if (!notified) {
                    notified = true;
                    if (listener != null) {
                        // The ad itself is not passed to the listener; callers get it through
                        // takeAd().
                        listener.onAdLoaded(null);
                    }
                }
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                // Each failure moves the shared iterator forward, so every id is tried once before
                // the final failure is reported.
                if (iterator.hasNext()) {
                    requestAd(listener, iterator.next(), iterator);
                } else {
                    loading = false;
                    if (!notified) {
                        notified = true;
                        if (listener != null) {
                            listener.onAdFailed();
                        }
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
        // Also needs the stored ad to report itself loaded, not just to be in the list.
        return ads != null && ads.size() > 0 && ads.get(0).isLoaded();
    }

    public InterstitialAd takeAd() {
        // Throws IndexOutOfBoundsException when the list is empty, so callers check isReady()
        // first.
        InterstitialAd  interstitialAd = ads.get(0);
        ads.clear();
        return interstitialAd;
    }

    public void load(final AdLoadListener listener) {
        // A second call during a load neither starts a request nor registers its listener.
        if (loading) {
            return;
        }

        loadStartTime = System.currentTimeMillis();
        // An earlier load's timeout would otherwise see this load's notified flag.
        handler.removeCallbacksAndMessages(null);
        notified = false;
        loading = true;

        try {
            LinkedHashSet<String> linkedHashSet = new LinkedHashSet<>();
            // The stored value must parse as a JSON array of strings; a parse failure goes to the
            // catch, which clears loading and reports onAdFailed.
            JSONArray idList = new JSONArray(Preferences.getConnectedId());
            if (idList.length() <= 0) {
                // An empty array gets three built-in ids, and any that repeat are merged by the
                // set below.
                idList.put(0, "ca-app-pub-0000000000000000/0000000005");
                idList.put(1, "ca-app-pub-0000000000000000/0000000006");
                idList.put(2, "ca-app-pub-0000000000000000/0000000006");
            }
            for (int i = 0; i < idList.length(); i++) {
                linkedHashSet.add((String) idList.get(i));
            }
            Iterator<String> iterator = linkedHashSet.iterator();
            if (iterator.hasNext()) {
                requestAd(listener, iterator.next(), iterator);
            }
            // Reports a failure if no result arrived within the configured wait time
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Example: with a wait time of 3000 ms and no result by then, the listener
                    // gets onAdFailed once. A later success only stores the ad.
                    if (!notified && !isReady() && listener != null) {
                        notified = true;
                        listener.onAdFailed();
                    }
                }
            }, Preferences.getConnectedAdWaitTime());
        } catch (JSONException e) {
            e.printStackTrace();
            loading = false;
            if (listener != null) {
                listener.onAdFailed();
            }
        }
    }
}
