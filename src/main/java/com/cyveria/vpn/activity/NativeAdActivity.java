/*
 * Shows one full-screen native ad taken from NativeAdManager. The screen closes itself when no ad
 * is available, when building the ad view fails, or when the close icon is tapped.
 */
package com.cyveria.vpn.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.cyveria.vpn.R;
import com.cyveria.vpn.ad.NativeAdManager;
import com.cyveria.vpn.base.BaseActivity;

import app.ads.AdViews;

public class NativeAdActivity extends BaseActivity {

    /**
     * Returns true only when the ad view was built and placed. A null ad, or any exception while
     * creating or populating the view, returns false so that onCreate can finish.
     */
    private boolean showAd(UnifiedNativeAd ad) {
        if (ad != null) {
            try {
                UnifiedNativeAdView adView = AdViews.createNativeAdView();
                AdViews.populateNativeAdView(ad, adView);
                ImageView imageView = adView.findViewById(R.id.native_ad_close);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        NativeAdActivity.this.finish();
                    }
                });
                RelativeLayout layout = findViewById(R.id.rl_ad_container);
                // The container is cleared so that only this ad is shown.
                layout.removeAllViews();
                layout.addView(adView, new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ad);

        UnifiedNativeAd ad = null;
        // hasAd is checked before takeAd, and ad stays null when the manager has none.
        if (NativeAdManager.getInstance().hasAd()) {
            ad = NativeAdManager.getInstance().takeAd();
        }
        if (ad != null) {
            if (!showAd(ad)) {
                finish();
            }
        } else {
            finish();
        }
    }
}
