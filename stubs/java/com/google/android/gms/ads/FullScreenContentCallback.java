// Stand-in for the Google Mobile Ads SDK, which no registry here serves. It does no network work.
package com.google.android.gms.ads;

/**
 * Hears a full-screen ad being shown. The SDK calls b() on a failure to show, which hands on to
 * onAdFailedToShowFullScreenContent(), so an override of either runs.
 */
public abstract class FullScreenContentCallback {

    /** Shown. */
    public void c() {
    }

    /** Dismissed. */
    public void a() {
    }

    /** Failed to show. */
    public void b(AdError error) {
        onAdFailedToShowFullScreenContent(error);
    }

    public void onAdFailedToShowFullScreenContent(AdError error) {
    }
}
