/*
 * Reports an ad load's result; interstitial and rewarded loaders pass null.
 */
package com.cyveria.vpn.ad;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

public interface AdLoadListener {
    void onAdLoaded(UnifiedNativeAd unifiedNativeAd);

    void onAdFailed();
}
