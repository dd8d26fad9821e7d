/*
 * Keeps at most one preloaded interstitial ad for the ad unit ids from
 * Preferences.getReliveInRealId(). load parses the id list, removes repeats in first-seen order
 * and starts loadNextAd on the first id. Each failure pulls the next id from the same iterator,
 * and the listener hears onAdFailed only when none is left. A success stores the ad and clears
 * loading; takeAd then hands it over and empties the cache.
 */
package com.cyveria.vpn.ad;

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
import app.config.Preferences;

public class InterstitialAdManager {
    /**
     * Created lazily by the first getInstance call and shared afterwards.
     */
    private static InterstitialAdManager instance;
    private List<InterstitialAd> ads = Collections.synchronizedList(new ArrayList<>());
    /**
     * Set when load starts a pass over the ids and cleared only on success or final failure, so
     * overlapping loads are refused.
     */
    public boolean loading;

    private InterstitialAdManager() {
    }

    public static InterstitialAdManager getInstance() {
        if (instance == null) {
            instance = new InterstitialAdManager();
        }
        return instance;
    }

    /**
     * True only when an ad is cached and isLoaded() is true. An empty list gives false.
     */
    public boolean isAdReady() {
        if (ads != null && ads.size() > 0 && ads.get(0).isLoaded()) {
            return true;
        }
        return false;
    }

    /**
     * Precondition: isAdReady() is true, since get(0) on an empty list throws
     * IndexOutOfBoundsException. No reload is started here.
     */
    public InterstitialAd takeAd() {
        InterstitialAd ad = ads.get(0);
        ads.clear();
        return ad;
    }

    private void loadNextAd(AdLoadListener listener, String adUnitId, Iterator<String> iterator) {
        InterstitialAd ad = new InterstitialAd(BaseApplication.getInstance());
        ad.setAdUnitId(adUnitId);
        // A new listener per attempt; besides driving retries it counts clicks through AdViews.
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
                // Clearing first keeps only the newest ad in the list.
                ads.clear();
                ads.add(0, ad);
                loading = false;
                if (listener != null) {
                    // The argument is null because interstitials carry no native ad; the ad is
                    // fetched later with takeAd.
                    listener.onAdLoaded(null);
                }
            }
        });
        ad.loadAd(new AdRequest.Builder().build());
    }

    public void load(AdLoadListener listener) {
        // Calls made during a load or with a ready ad are ignored and their listener is never
        // called.
        if (!loading && !isAdReady()) {
            loading = true;
            try {
                LinkedHashSet<String> linkedHashSet = new LinkedHashSet<>();
                JSONArray jsonArray = new JSONArray(Preferences.getReliveInRealId());
                // built-in ad units when none are configured
                if (jsonArray.length() <=0 ){
                    jsonArray.put(0, "ca-app-pub-0000000000000000/0000000001");
                    jsonArray.put(1, "ca-app-pub-0000000000000000/0000000002");
                    jsonArray.put(2, "ca-app-pub-0000000000000000/0000000003");
                }
                for (int i = 0; i < jsonArray.length(); i++) {
                    // Example: ["x", "y", "x"] becomes x then y, so x is requested only once.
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
}
