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

    public String getHeadline() {
        return headline;
    }

    public String getBody() {
        return body;
    }

    public String getCallToAction() {
        return callToAction;
    }

    public Image getIcon() {
        return icon;
    }

    public MediaContent getMediaContent() {
        return mediaContent;
    }

    /** Called once the ad is bound; the stand-in records nothing. */
    public void k() {
    }

    void click() {
        if (listener != null) {
            listener.onAdClicked();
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
     * Hears a loaded ad.
     */
    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd ad);
    }
}
