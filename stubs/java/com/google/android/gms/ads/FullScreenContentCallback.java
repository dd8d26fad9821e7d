// Stand-in for the Google Mobile Ads SDK, which no registry here serves. It does no network work.
package com.google.android.gms.ads;

/**
 * Hears a full-screen ad being shown.
 */
public abstract class FullScreenContentCallback {

    public void onAdShowedFullScreenContent() {
    }

    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError error) {
    }
}
