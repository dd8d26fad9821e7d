/*
 * Keeps at most one app-open ad for the process and shows it on request. load() turns the id list
 * from preferences into an ordered set with no repeats, and requestAd tries those ids in turn,
 * moving to the next after each failure until one loads or none are left. The loaded ad stays in
 * appOpenAd until show() puts it on the activity field, which callers must set beforehand.
 * Dismissal or a failure to show clears the ad so a later load() can fill it again. The static
 * showing flag blocks a second show while one is on screen.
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

import app.ads.AdViews;
import app.ads.Analytics;
import app.config.Preferences;

import java.util.Iterator;
import java.util.LinkedHashSet;

import org.json.JSONArray;
import org.json.JSONException;

public class AppOpenAdManager {

    /**
     * Set once per load() call, so the logged loadTime covers every fallback request in that call.
     */
    private long loadStartTime;
    /**
     * Reset on each request attempt, so requestTime measures only the attempt that succeeded.
     */
    private long requestStartTime;
    private AppOpenAd appOpenAd = null;
    private AppOpenAd.AppOpenAdLoadCallback loadCallback;
    private static AppOpenAdManager instance;
    /**
     * Receives load, show and dismiss events; every call site checks it for null first.
     */
    public AppOpenAdListener listener;
    /**
     * Must be set before show(), which does nothing while this is null.
     */
    public Activity activity = null;
    /**
     * Static and true only while an ad is on screen: set when the ad is displayed and cleared when
     * it is dismissed.
     */
    private static boolean showing = false;

    public interface AppOpenAdListener {
        void onLoadFailed();
        void onDismissed();
        void onLoaded();
        void onShown();
    }

    private AppOpenAdManager() {
    }

    // Requests one ad unit id and falls back to the next one on failure
    private void requestAd(final String id, final Iterator<String> iterator) {
        // An ad that is already held is never replaced, so a repeated load() or a late fallback
        // leaves an unshown ad in place.
        if (isLoaded()) {
            return;
        }
        requestStartTime = System.currentTimeMillis();
        loadCallback = new AppOpenAd.AppOpenAdLoadCallback() {
            @Override
            public void onAppOpenAdLoaded(AppOpenAd ad) {
                Bundle bundle = new Bundle();
                // Example: load() runs at t=0, the first id fails at 800 ms and the second loads
                // at 1200 ms, so loadTime is "1200" and requestTime is "400".
                bundle.putString("loadTime", "" + (System.currentTimeMillis() - loadStartTime));
                bundle.putString("requestTime", "" + (System.currentTimeMillis() - requestStartTime));
                Analytics.logEvent("HotStartOpenAdTime", bundle);
                appOpenAd = ad;
                if (listener != null) {
                    listener.onLoaded();
                }
            }

            @Override
            public void onAppOpenAdFailedToLoad(LoadAdError loadAdError) {
                super.onAppOpenAdFailedToLoad(loadAdError);
                // Every attempt shares the same iterator, so each id is tried once, in list order,
                // before onLoadFailed is reported.
                if (iterator.hasNext()) {
                    requestAd(iterator.next(), iterator);
                } else if (listener != null) {
                    listener.onLoadFailed();
                }
            }
        };
        AdRequest request = createRequest();
        AppOpenAd.load(BaseApplication.getInstance(), id, request, AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, loadCallback);
    }

    private AdRequest createRequest() {
        return new AdRequest.Builder().build();
    }

    public static AppOpenAdManager getInstance() {
        if (instance == null) {
            instance = new AppOpenAdManager();
        }
        return instance;
    }

    public boolean isShowable() {
        // Uses the same three conditions as the guard in show(), so a true result means show()
        // will go on to display the ad.
        return !showing && isLoaded() && activity != null;
    }

    public boolean isLoaded() {
        return appOpenAd != null;
    }

    public void load() {
        try {
            loadStartTime = System.currentTimeMillis();
            LinkedHashSet<String> linkedHashSet = new LinkedHashSet<>();
            // The stored value must parse as a JSON array. A parse failure goes to the catch
            // below, which reports onLoadFailed without making any request.
            JSONArray idList = new JSONArray(Preferences.getReliveOpenId());
            // An empty array is replaced with the single built-in id, so a request is always made.
            if (idList.length() <= 0) {
                idList.put(0, "ca-app-pub-0000000000000000/0000000011");
            }
            for (int i = 0; i < idList.length(); i++) {
                // Entries must be strings, or the cast throws ClassCastException. The
                // LinkedHashSet keeps first-seen order and drops repeats, so each id is requested
                // at most once.
                linkedHashSet.add((String) idList.get(i));
            }
            Iterator<String> iterator = linkedHashSet.iterator();
            if (iterator.hasNext()) {
                requestAd(iterator.next(), iterator);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            if (listener != null) {
                listener.onLoadFailed();
            }
        }
    }

    public void show() {
        if (!showing && isLoaded() && activity != null) {
            FullScreenContentCallback fullScreenContentCallback =
                    new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            // Dropping the ad makes isLoaded() false, which lets the next load()
                            // request a fresh one.
                            appOpenAd = null;
                            showing = false;
                            if (listener != null) {
                                listener.onDismissed();
                            }
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            // The ad is dropped here as well, and the failure is reported through
                            // onDismissed, the same callback as a normal close.
                            appOpenAd = null;
                            if (listener != null) {
                                listener.onDismissed();
                            }
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            // Counts a show only once the ad is actually displayed, not when
                            // show() is called.
                            AdViews.incrementShowCount();
                            showing = true;
                            if (listener != null) {
                                listener.onShown();
                            }
                        }
                };
            appOpenAd.show(activity, fullScreenContentCallback);
        }
    }
}
