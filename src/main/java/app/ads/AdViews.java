/*
 * Static helpers for native ads. They bump the show and click counters kept in Preferences and
 * check them against the remote limits to decide whether an ad may be shown. They also inflate one
 * of four native layouts chosen by a stored setting and fill that layout from a loaded
 * UnifiedNativeAd. shouldShowAd reports the first time a limit is hit to analytics and stores a
 * flag so later calls stay silent.
 */
package app.ads;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.cyveria.vpn.R;
import com.cyveria.vpn.base.BaseApplication;

import app.config.Preferences;

public class AdViews {

    /**
     * Each call stores the current count plus one, and shouldShowAd compares that count with
     * getAdClickCount().
     */
    public static void incrementClickCount() {
        Preferences.setAdClickCountCurrent(Preferences.getAdClickCountCurrent() + 1);
    }

    public static void incrementShowCount() {
        Preferences.setAdShowCountCurrent(Preferences.getAdShowCountCurrent() + 1);
    }

    /**
     * A stored value of 1 to 4 picks ad_unified1 to ad_unified4, and any other value falls back to
     * ad_unified1. The view is inflated with a null parent, so the caller has to add it to a
     * container.
     */
    public static UnifiedNativeAdView createNativeAdView() {
        if (Preferences.getNativeAdLayout() == 1) {
            return (UnifiedNativeAdView) LayoutInflater.from(BaseApplication.getInstance()).inflate(R.layout.ad_unified1, null);
        } else if (Preferences.getNativeAdLayout() == 2) {
            return (UnifiedNativeAdView) LayoutInflater.from(BaseApplication.getInstance()).inflate(R.layout.ad_unified2, null);
        } else if (Preferences.getNativeAdLayout() == 3) {
            return (UnifiedNativeAdView) LayoutInflater.from(BaseApplication.getInstance()).inflate(R.layout.ad_unified3, null);
        } else if (Preferences.getNativeAdLayout() == 4) {
            return (UnifiedNativeAdView) LayoutInflater.from(BaseApplication.getInstance()).inflate(R.layout.ad_unified4, null);
        } else {
            return (UnifiedNativeAdView) LayoutInflater.from(BaseApplication.getInstance()).inflate(R.layout.ad_unified1, null);
        }
    }

    public static boolean shouldShowAd() {
        // Both limits are strict. With adShowCount 20, stored counts 0 to 19 pass and 20 makes
        // canShow false. With adClickCount 5, the fifth click blocks. A limit of 0 blocks ads from
        // the start.
        boolean canShow = Preferences.getAdShowCountCurrent() < Preferences.getAdShowCount() && Preferences.getAdClickCountCurrent() < Preferences.getAdClickCount();
        // The flag is stored right after the event is logged, so the report is sent at most once
        // while the flag stays true.
        if (!canShow && !Preferences.getBoolean("IS_REPORT_AD_LIMITED", false)) {
            // Report reaching the limit only once
            Bundle bundle = new Bundle();
            bundle.putString("show", "" + Preferences.getAdShowCountCurrent());
            bundle.putString("click", "" + Preferences.getAdClickCountCurrent());
            bundle.putString("id", "" + Preferences.getUid());
            Analytics.logEvent("repeated_ad_click", bundle);
            Preferences.putBoolean("IS_REPORT_AD_LIMITED", true);
        }
        if (!canShow) {
            return false;
        }
        // Checked only after the limits, so the limit report is still sent even when this returns
        // false.
        if (NetUtils.isWhitelisted()) {
            return false;
        }
        return true;
    }

    public static void populateNativeAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        // Only layouts that contain an ad_media view get media; the others show just headline,
        // body, call to action and icon.
        if (adView.findViewById(R.id.ad_media) != null) {
            // Set the media view.
            MediaView mediaView = adView.findViewById(R.id.ad_media);
            mediaView.setImageScaleType(ImageView.ScaleType.CENTER_CROP);
            mediaView.setMediaContent(nativeAd.getMediaContent());
            adView.setMediaView(mediaView);
        }


        // Set other ad assets.
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_icon));

        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());

        // Hide the optional assets that are missing.
        if (nativeAd.getBody() == null) {
            // A missing body or call to action uses INVISIBLE and keeps its space, while a missing
            // icon uses GONE and lets the layout close up.
            adView.getBodyView().setVisibility(View.INVISIBLE);
        } else {
            adView.getBodyView().setVisibility(View.VISIBLE);
            ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        }

        if (nativeAd.getCallToAction() == null) {
            adView.getCallToActionView().setVisibility(View.INVISIBLE);
        } else {
            adView.getCallToActionView().setVisibility(View.VISIBLE);
            ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        }

        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        // Assign native ad object to the native view.
        adView.setNativeAd(nativeAd);
        nativeAd.k();
    }
}
