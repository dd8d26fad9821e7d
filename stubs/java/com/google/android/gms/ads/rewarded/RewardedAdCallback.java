// Stand-in for the Google Mobile Ads SDK, which no registry here serves. It does no network work.
package com.google.android.gms.ads.rewarded;

/**
 * Hears a rewarded ad being shown: opened, reward earned, closed. The SDK calls e(), which hands
 * on to onUserEarnedReward(), so an override of either runs.
 */
public abstract class RewardedAdCallback {

    /** Opened. */
    public void d() {
    }

    /** Reward earned. */
    public void e(RewardItem reward) {
        onUserEarnedReward(reward);
    }

    public void onUserEarnedReward(RewardItem reward) {
    }

    /** Closed. */
    public void a() {
    }
}
