/*
 * Preloads one rewarded ad from the deduplicated ids in Preferences.getRewardId(), trying each in
 * turn until one loads. Each load call gets a one-element resultDelivered flag, shared by its
 * callbacks and by a delayed timeout. Whichever of success, final failure or timeout comes first
 * reaches the listener, and the others stay silent. A loaded ad is cached even after a timeout, so
 * a later isAdReady and takeAd can still use it.
 */
package com.cyveria.vpn.ad;

import android.os.Handler;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.cyveria.vpn.R;
import com.cyveria.vpn.base.BaseApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import app.config.Preferences;

public class RewardedAdManager {
    private static RewardedAdManager instance;
    private List<RewardedAd> ads = Collections.synchronizedList(new ArrayList<>());
    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that first
     * calls getInstance.
     */
    private Handler handler = new Handler();
    public boolean loading;

    private RewardedAdManager() {
    }

    public static RewardedAdManager getInstance() {
        if (instance == null) {
            instance = new RewardedAdManager();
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
     * Precondition: isAdReady() is true, since get(0) on an empty list throws
     * IndexOutOfBoundsException. The cache is left empty and no reload starts.
     */
    public RewardedAd takeAd() {
        RewardedAd ad = ads.get(0);
        ads.clear();
        return ad;
    }

    /**
     * resultDelivered is set once the listener has a result, so a late callback and the timeout
     * cannot both report. Each load has its own.
     */
    private void loadNextAd(AdLoadListener listener, String adUnitId, Iterator<String> iterator, boolean[] resultDelivered) {
        RewardedAd rewardedAd = new RewardedAd(BaseApplication.getInstance(), adUnitId);
        RewardedAdLoadCallback adLoadCallback = new RewardedAdLoadCallback() {
            @Override
            public void onRewardedAdLoaded() {
                ads.clear();
                ads.add(0, rewardedAd);
                loading = false;
                if (!resultDelivered[0]) {
                    resultDelivered[0] = true;
                    if (listener != null) {
                        listener.onAdLoaded(null);
                    }
                }
            }

            @Override
            public void onRewardedAdFailedToLoad(LoadAdError loadAdError) {
                // try the next ad unit, report failure when none is left
                if (iterator.hasNext()) {
                    loadNextAd(listener, iterator.next(), iterator, resultDelivered);
                } else {
                    // The toast shows on every final failure, even when the timeout has already
                    // reported to the listener.
                    Toast.makeText(BaseApplication.getInstance(), R.string.ad_failed_to_play, Toast.LENGTH_SHORT).show();
                    loading = false;
                    if (!resultDelivered[0]) {
                        resultDelivered[0] = true;
                        if (listener != null) {
                            listener.onAdFailed();
                        }
                    }
                }
            }
        };
        rewardedAd.loadAd(new AdRequest.Builder().build(), adLoadCallback);
    }

    public void load(AdLoadListener listener) {
        // Unlike the interstitial loaders, load has no in-progress check: a second call during a
        // load starts another pass over the ids, with its own flag and timeout.
        if (isAdReady()){
            return;
        }
        // This call's listener can receive a result.
        final boolean[] resultDelivered = {false};
        try {
            LinkedHashSet<String> linkedHashSet = new LinkedHashSet<>();
            JSONArray jsonArray = new JSONArray(Preferences.getRewardId());
            // built-in ad unit when none are configured
            if (jsonArray.length() <= 0) {
                jsonArray.put(0, "ca-app-pub-0000000000000000/0000000007");
            }
            for (int i = 0; i < jsonArray.length(); i++) {
                linkedHashSet.add((String) jsonArray.get(i));
            }
            Iterator<String> iterator = linkedHashSet.iterator();
            if (iterator.hasNext()) {
                loadNextAd(listener, iterator.next(), iterator, resultDelivered);
            }

            // report failure if nothing was delivered within the configured wait time
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!resultDelivered[0] && !isAdReady() && listener != null) {
                        resultDelivered[0] = true;
                        listener.onAdFailed();
                    }
                }
            }, Preferences.getConnectedAdWaitTime());

        } catch (JSONException e) {
            // A malformed id list fails at once, before any timeout is posted, so this is the only
            // onAdFailed sent for the call.
            e.printStackTrace();
            if (listener != null) {
                listener.onAdFailed();
            }
        }
    }
}
