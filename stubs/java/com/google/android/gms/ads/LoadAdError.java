// Stand-in for the Google Mobile Ads SDK, which no registry here serves. It does no network work.
package com.google.android.gms.ads;

/**
 * Why an ad failed to load.
 */
public class LoadAdError extends AdError {
    /** The code given when the ad unit id is missing. */
    public static final int ERROR_CODE_INVALID_REQUEST = 1;

    public LoadAdError(int code, String message) {
        super(code, message);
    }

    /**
     * A load of a non-empty ad unit id succeeds; null means it does.
     */
    public static LoadAdError check(String adUnitId) {
        if (adUnitId == null || adUnitId.isEmpty()) {
            return new LoadAdError(ERROR_CODE_INVALID_REQUEST, "No ad unit id");
        }
        return null;
    }
}
