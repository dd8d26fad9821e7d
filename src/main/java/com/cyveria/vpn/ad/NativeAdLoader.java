/*
 * Loads and holds one native ad from the ids stored in preferences. load() starts only when no
 * load is running and no ad is held. It builds an ordered set of ids with no repeats, and
 * requestAd tries them in turn through a shared iterator. Unlike the other loaders it has no
 * built-in fallback id and logs no timing. An empty list ends the load without calling the
 * listener. takeNativeAd() counts a show, returns the held ad and clears it.
 */
package com.cyveria.vpn.ad;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.cyveria.vpn.base.BaseApplication;

import app.ads.AdViews;
import app.config.Preferences;

import java.util.Iterator;
import java.util.LinkedHashSet;

import org.json.JSONArray;
import org.json.JSONException;

public class NativeAdLoader {

    private static NativeAdLoader instance;
    /**
     * True while requests are in flight. It blocks new loads and makes isReady() false.
     */
    private boolean loading;
    /**
     * Holds the loaded ad until takeNativeAd(). While it is set, load() does nothing.
     */
    private UnifiedNativeAd nativeAd;

    private NativeAdLoader() {
    }

    public static NativeAdLoader getInstance() {
        if (instance == null) {
            instance = new NativeAdLoader();
        }
        return instance;
    }

    // Requests one ad unit id and falls back to the next one on failure
    private void requestAd(final AdLoadListener listener, String id, final Iterator<String> iterator) {
        AdLoader.Builder builder = new AdLoader.Builder(BaseApplication.getInstance(), id);
        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                // Clears the flag before storing the ad, so isReady() is true once this callback
                // returns.
                loading = false;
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
        builder.withNativeAdOptions(optionBuilder.build());
        builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                // Each failure moves the shared iterator forward, so every id is tried once, in
                // list order.
                if (iterator.hasNext()) {
                    requestAd(listener, iterator.next(), iterator);
                } else {
                    loading = false;
                    // Cleared only when the last id has failed.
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
        // A call during a load or while an ad is held returns without calling the listener.
        if (!loading && nativeAd == null) {
            loading = true;
            try {
                LinkedHashSet<String> linkedHashSet = new LinkedHashSet<>();
                // No default is added here, so an empty array leads to no request. A parse failure
                // reports onAdFailed.
                JSONArray idList = new JSONArray(Preferences.getReliveInId());
                for (int i = 0; i < idList.length(); i++) {
                    linkedHashSet.add((String) idList.get(i));
                }
                Iterator<String> iterator = linkedHashSet.iterator();
                if (iterator.hasNext()) {
                    requestAd(listener, iterator.next(), iterator);
                } else {
                    // With no ids, loading is cleared so a later load() can try again, and the
                    // listener is not called.
                    loading = false;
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
        // Clearing the field makes isReady() false and lets the next load() start.
        nativeAd = null;
        return tempAd;
    }
}
