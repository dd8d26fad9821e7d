/*
 * Loads and holds one native ad for disconnect use. load() starts only when no load is running and
 * no ad is held. It builds an ordered set of ids with no repeats, and requestAd tries them in
 * turn, moving to the next after each failure. The listener hears the success or the final
 * failure, and load time is logged to analytics. takeNativeAd() counts a show, returns the held ad
 * and clears it so the next load() can run.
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

import app.ads.AdViews;
import app.ads.Analytics;
import app.config.Preferences;

import java.util.Iterator;
import java.util.LinkedHashSet;

import org.json.JSONArray;
import org.json.JSONException;

public class DisNativeAdLoader {

    /**
     * Set once per load() call, so the logged loadTime covers every fallback request.
     */
    private long loadStartTime;
    private long requestStartTime;
    private static DisNativeAdLoader instance;
    /**
     * Together with nativeAd, this decides whether load() starts anything and what isReady()
     * returns.
     */
    private boolean loading;
    private UnifiedNativeAd nativeAd;

    private DisNativeAdLoader() {
    }

    public static DisNativeAdLoader getInstance() {
        if (instance == null) {
            instance = new DisNativeAdLoader();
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
                // Example: load() runs at t=0, the first id fails at 500 ms and the second loads
                // at 900 ms, so loadTime is "900" and requestTime is "400".
                bundle.putString("loadTime", "" + (System.currentTimeMillis() - loadStartTime));
                bundle.putString("requestTime", "" + (System.currentTimeMillis() - requestStartTime));
                Analytics.logEvent("DisNativeAdTime", bundle);
                loading = false;
                // Holding the ad makes load() do nothing until takeNativeAd() clears it.
                nativeAd = unifiedNativeAd;

                if (listener != null) {
                    listener.onAdLoaded(unifiedNativeAd);
                }
            }
        });
        VideoOptions.Builder videoBuilder = new VideoOptions.Builder();
        videoBuilder.setStartMuted(true);
        VideoOptions videoOptions = videoBuilder.build();
        NativeAdOptions.Builder optionBuilder = new NativeAdOptions.Builder();
        optionBuilder.setVideoOptions(videoOptions);
        // Native ad video is set to start muted.
        builder.withNativeAdOptions(optionBuilder.build());
        builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                if (iterator.hasNext()) {
                    // All attempts share one iterator, so each id is tried once before onAdFailed.
                    requestAd(listener, iterator.next(), iterator);
                } else {
                    loading = false;
                    // Cleared only after the last id has failed.
                    nativeAd = null;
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
        });
        builder.build().loadAd(new AdRequest.Builder().build());
    }

    public boolean isReady() {
        // Both conditions must hold: an ad is present and no load is running.
        return nativeAd != null && !loading;
    }

    public void load(final AdLoadListener listener) {
        // When a load is running or an ad is held, the call returns without calling the listener.
        if (!loading && nativeAd == null) {
            loadStartTime = System.currentTimeMillis();
            loading = true;
            try {
                LinkedHashSet<String> linkedHashSet = new LinkedHashSet<>();
                // The stored value must parse as a JSON array of strings; a parse failure clears
                // loading and reports onAdFailed.
                JSONArray idList = new JSONArray(Preferences.getDisconnectedInId());
                if (idList.length() <= 0) {
                    // An empty array gets one built-in id, so at least one request is made.
                    idList.put(0, "ca-app-pub-0000000000000000/0000000007");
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

    public UnifiedNativeAd takeNativeAd() {
        // Counts a show even when no ad is held. In that case the method returns null.
        AdViews.incrementShowCount();
        UnifiedNativeAd tempAd = nativeAd;
        nativeAd = null;
        return tempAd;
    }
}
