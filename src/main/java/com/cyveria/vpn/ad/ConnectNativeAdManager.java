/*
 * Loads and holds one native ad for connect use, with the same kind of time limit as the connect
 * interstitial. load() does nothing while a load is running or an ad is held. Otherwise it resets
 * the timeout and notified flag, builds an ordered set of ids with no repeats, and starts
 * requestAd, which moves to the next id after each failure. The first of success, final failure or
 * timeout calls the listener, and notified stops any later outcome from calling it again.
 * takeNativeAd hands out the held ad and clears it, which lets the next load() run.
 */
package com.cyveria.vpn.ad;

import android.os.Bundle;
import android.os.Handler;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.cyveria.vpn.base.BaseApplication;

import app.ads.AdViews;
import app.ads.Analytics;
import app.config.Preferences;

import java.util.Iterator;
import java.util.LinkedHashSet;

import org.json.JSONArray;
import org.json.JSONException;

public class ConnectNativeAdManager {

    /**
     * Set once per load() call, so loadTime covers every fallback request.
     */
    private long loadStartTime;
    private long requestStartTime;
    private static ConnectNativeAdManager instance;
    /**
     * Together with nativeAd, this decides whether load() starts anything and what isReady()
     * returns.
     */
    private boolean loading;
    private UnifiedNativeAd nativeAd;
    private Handler handler = new Handler();
    /**
     * Ensures the listener is called once per load, whether by a request callback or the timeout
     * task.
     */
    private boolean notified;

    private ConnectNativeAdManager() {
    }

    public static ConnectNativeAdManager getInstance() {
        if (instance == null) {
            instance = new ConnectNativeAdManager();
        }
        return instance;
    }

    // Requests one ad unit id and falls back to the next one on failure
    private void requestAd(final AdLoadListener listener, String id, final Iterator<String> iterator) {
        requestStartTime = System.currentTimeMillis();
        AdLoader.Builder builder = new AdLoader.Builder(BaseApplication.getInstance(), id);
        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                Bundle bundle = new Bundle();
                bundle.putString("loadTime", "" + (System.currentTimeMillis() - loadStartTime));
                bundle.putString("requestTime", "" + (System.currentTimeMillis() - requestStartTime));
                Analytics.logEvent("ConnectNativeAdLoadTime", bundle);
                loading = false;
                // The ad is stored even after a timeout, so a later takeNativeAd() can still
                // return it.
                nativeAd = unifiedNativeAd;
                // Stops the listener from being called a second time when the timeout has already
                // reported failure.
                if (!notified) {
                    notified = true;
                    if (listener != null) {
                        listener.onAdLoaded(unifiedNativeAd);
                    }
                }
            }
        });
        VideoOptions.Builder videoBuilder = new VideoOptions.Builder();
        // Video in the loaded ad starts muted.
        videoBuilder.setStartMuted(true);
        VideoOptions videoOptions = videoBuilder.build();
        NativeAdOptions.Builder optionBuilder = new NativeAdOptions.Builder();
        optionBuilder.setVideoOptions(videoOptions);
        builder.withNativeAdOptions(optionBuilder.build());
        builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                // Each failure moves the shared iterator forward, so every id is tried once, in
                // order.
                if (iterator.hasNext()) {
                    requestAd(listener, iterator.next(), iterator);
                } else {
                    loading = false;
                    // Clears any held ad only when the last id has failed.
                    nativeAd = null;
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
        });
        builder.build().loadAd(new AdRequest.Builder().build());
    }

    public boolean isReady() {
        // Both conditions must hold: an ad is present and no load is running.
        return nativeAd != null && !loading;
    }

    public void load(final AdLoadListener listener) {
        // While a load is running or an ad is held, the call returns without a callback, so
        // callers should check isReady() and use takeNativeAd().
        if (!loading && nativeAd == null) {
            loadStartTime = System.currentTimeMillis();
            // Reset before the request so that this load's result or timeout can notify once, and
            // an earlier load's timeout can't.
            handler.removeCallbacksAndMessages(null);
            notified = false;
            loading = true;
            try {
                LinkedHashSet<String> linkedHashSet = new LinkedHashSet<>();
                // The stored value must parse as a JSON array of strings; a parse failure clears
                // loading and reports onAdFailed at once.
                JSONArray idList = new JSONArray(Preferences.getConnectedInId());
                if (idList.length() <= 0) {
                    idList.put(0, "ca-app-pub-0000000000000000/0000000004");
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
                        // The task sends a failure only if neither a success nor the final failure
                        // has been reported yet. Example: with a wait time of 3000 ms and no
                        // result, onAdFailed fires once at 3000 ms.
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

    public UnifiedNativeAd takeNativeAd() {
        // Counts a show even when no ad is held. In that case the method returns null.
        AdViews.incrementShowCount();
        UnifiedNativeAd tempAd = nativeAd;
        // Clearing the field makes isReady() false and lets the next load() start a request.
        nativeAd = null;
        return tempAd;
    }
}
