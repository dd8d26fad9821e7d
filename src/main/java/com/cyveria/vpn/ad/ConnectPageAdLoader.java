/*
 * Loads a native ad for the connect page and keeps it until release() is called. load() builds an
 * ordered set of ids with no repeats, and requestAd tries them in turn, moving to the next after
 * each failure. The listener hears every success and the final failure. There is no timeout and no
 * once-only flag. getNativeAd() reads the held ad without clearing it, and release() counts a show
 * and drops it.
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

public class ConnectPageAdLoader {

    private long loadStartTime;
    private long requestStartTime;
    private static ConnectPageAdLoader instance;
    /**
     * Public and set true by load(). Nothing in this class reads it before starting a request.
     */
    public boolean loading;
    /**
     * Replaced by each successful request and cleared by release() or by a final failure.
     */
    private UnifiedNativeAd nativeAd;

    private ConnectPageAdLoader() {
    }

    public static ConnectPageAdLoader getInstance() {
        if (instance == null) {
            instance = new ConnectPageAdLoader();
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
                // loadTime runs from the latest load() call, and requestTime from the attempt that
                // succeeded.
                bundle.putString("loadTime", "" + (System.currentTimeMillis() - loadStartTime));
                bundle.putString("requestTime", "" + (System.currentTimeMillis() - requestStartTime));
                Analytics.logEvent("ConnectPageTime", bundle);
                loading = false;
                nativeAd = unifiedNativeAd;

                // No once-only flag is used here, so each load() that succeeds calls its listener.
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
        builder.withNativeAdOptions(optionBuilder.build());
        builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                if (iterator.hasNext()) {
                    // All attempts of one load() share one iterator, so every id is tried once
                    // before onAdFailed.
                    requestAd(listener, iterator.next(), iterator);
                } else {
                    loading = false;
                    // A final failure also drops an ad held from an earlier load.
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

    public void release() {
        // Counts a show before dropping the ad. After this, getNativeAd() returns null until the
        // next success.
        AdViews.incrementShowCount();
        nativeAd = null;
    }

    public UnifiedNativeAd getNativeAd() {
        // Leaves the ad in place, so repeated calls return the same ad until release().
        return nativeAd;
    }

    public void load(final AdLoadListener listener) {
        // Neither loading nor a held ad is checked, so each call starts a new chain of requests
        // and its success replaces nativeAd.
        loadStartTime = System.currentTimeMillis();
        loading = true;
        try {
            LinkedHashSet<String> linkedHashSet = new LinkedHashSet<>();
            // The stored value must parse as a JSON array of strings; a parse failure clears
            // loading and reports onAdFailed without a request.
            JSONArray idList = new JSONArray(Preferences.getConPageAdId());
            if (idList.length() <= 0) {
                // An empty array gets three built-in ids, tried in this order.
                idList.put(0, "ca-app-pub-0000000000000000/0000000001");
                idList.put(1, "ca-app-pub-0000000000000000/0000000002");
                idList.put(2, "ca-app-pub-0000000000000000/0000000003");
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
