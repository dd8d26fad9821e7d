// Stand-in for the Google Mobile Ads SDK, which no registry here serves. It does no network work.
package com.google.android.gms.ads.formats;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.google.android.gms.ads.AdListener;

/**
 * A loaded native ad: headline, body, call to action, a plain icon and media content.
 */
public class UnifiedNativeAd {
    private final String headline;
    private final String body;
    private final String callToAction;
    private final AdListener listener;
    private final Image icon = new Image();
    private final MediaContent mediaContent = new MediaContent();

    public UnifiedNativeAd(String headline, String body, String callToAction, AdListener listener) {
        this.headline = headline;
        this.body = body;
        this.callToAction = callToAction;
        this.listener = listener;
    }

    /** Headline. */
    public String d() {
        return headline;
    }

    /** Body. */
    public String b() {
        return body;
    }

    /** Call to action. */
    public String c() {
        return callToAction;
    }

    /** Icon. */
    public Image e() {
        return icon;
    }

    /** Media content. */
    public MediaContent g() {
        return mediaContent;
    }

    /** Called once the ad is bound; the stand-in records nothing. */
    public void k() {
    }

    void click() {
        if (listener != null) {
            listener.A();
        }
    }

    public static class Image {
        private final Drawable drawable = new ColorDrawable(0xFF1E88E5);

        public Drawable getDrawable() {
            return drawable;
        }
    }

    /** What a MediaView shows: here a plain box. */
    public static class MediaContent {
    }

    /**
     * Hears a loaded ad. The SDK calls b(), which hands on to onUnifiedNativeAdLoaded(), so an
     * override of either runs.
     */
    public interface OnUnifiedNativeAdLoadedListener {
        default void b(UnifiedNativeAd ad) {
            onUnifiedNativeAdLoaded(ad);
        }

        default void onUnifiedNativeAdLoaded(UnifiedNativeAd ad) {
        }
    }
}
