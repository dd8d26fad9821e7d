/*
 * Requests one native ad through AdManager, trying the ad unit ids from Preferences.getSplashId()
 * in order until one loads or all fail. No state is kept between calls: each load builds its own
 * iterator, and the loaded ad goes straight to the listener instead of being cached.
 */
package com.cyveria.vpn.ad;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

import java.util.Iterator;
import java.util.LinkedHashSet;

import org.json.JSONArray;
import org.json.JSONException;

import app.ads.AdManager;
import app.config.Preferences;

public class NativeAdLoader2 {

    public void load(AdLoadListener listener) {
        try {
            LinkedHashSet<String> linkedHashSet = new LinkedHashSet<>();
            // There is no built-in fallback here, so an empty array starts no request and calls
            // the listener neither way.
            JSONArray jsonArray = new JSONArray(Preferences.getSplashId());
            // Repeats collapse in first-seen order, so [a, b, a] tries a and then b.
            for (int i = 0; i < jsonArray.length(); i++) {
                String id = (String) jsonArray.get(i);
                linkedHashSet.add(id);
            }
            Iterator<String> iterator = linkedHashSet.iterator();
            if (iterator.hasNext()) {
                loadNextAd(listener, iterator.next(), iterator);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            if (listener != null) {
                listener.onAdFailed();
            }
        }
    }

    private void loadNextAd(AdLoadListener listener, String adUnitId, Iterator<String> iterator) {
        // AdManager does the loading. The first listener passes the ad on, and the second one's
        // onAdFailedToLoad(int) moves to the next unit.
        AdManager.getInstance().loadNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                // The ad is passed only to the listener; this class keeps no reference to it.
                if (listener != null) {
                    listener.onAdLoaded(unifiedNativeAd);
                }
            }
        }, new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                // try the next ad unit, report failure when none is left
                if (iterator.hasNext()) {
                    // Every retry reuses the iterator from the original load call, so each id is
                    // tried once.
                    loadNextAd(listener, iterator.next(), iterator);
                } else {
                    if (listener != null) {
                        listener.onAdFailed();
                    }
                }
            }
        }, adUnitId);
    }

}
