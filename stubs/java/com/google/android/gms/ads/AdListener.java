// Stand-in for the Google Mobile Ads SDK, which no registry here serves. It does no network work.
package com.google.android.gms.ads;

/**
 * Ad events. Callers override the short or the long name of a method: the SDK calls the short
 * names k() and onAdFailedToLoad(LoadAdError), and each hands on to its other names, so an
 * override of any of them runs once.
 */
public abstract class AdListener {

    /** Loaded. */
    public void k() {
        onAdLoaded();
    }

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError error) {
        g(error.getCode());
    }

    /** Failed to load, with the error code. */
    public void g(int errorCode) {
        onAdFailedToLoad(errorCode);
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    /** Clicked. */
    public void A() {
    }

    /** Opened. */
    public void l() {
    }

    /** Closed. */
    public void f() {
    }
}
