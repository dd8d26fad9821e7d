package app.common.core.util;

import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.cyveria.vpn.ad.InterstitialAdManager;
import com.cyveria.vpn.ad.RewardedAdManager;

/**
 * Hands out the ready ad of InterstitialAdManager or RewardedAdManager, or null when none is
 * loaded. An ad handed out is removed from its manager.
 */
public class AdCache {
    private static AdCache instance;

    public static AdCache getInstance() {
        if (instance == null) {
            instance = new AdCache();
        }
        return instance;
    }

    public InterstitialAd getInterstitialAd() {
        return InterstitialAdManager.getInstance().isAdReady() ? InterstitialAdManager.getInstance().takeAd() : null;
    }

    public RewardedAd getRewardedAd() {
        return RewardedAdManager.getInstance().isAdReady() ? RewardedAdManager.getInstance().takeAd() : null;
    }
}
