/*
 * Shows the disconnect summary: the session duration passed in the duration extra, the server's
 * flag and name, and one ad. onCreate picks the first ready ad from the disconnect, connect and
 * general pools. Native ads go into the card through addNativeAd, while an interstitial is shown
 * over the page. In one branch, when nothing is ready, the screen closes itself.
 */
package com.cyveria.vpn.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.cyveria.vpn.R;
import com.cyveria.vpn.ad.ConnectNativeAdManager;
import com.cyveria.vpn.ad.ConnectPageAdLoader;
import com.cyveria.vpn.ad.DisInterstitialAdManager;
import com.cyveria.vpn.ad.DisNativeAdLoader;
import com.cyveria.vpn.ad.NativeAdLoader;
import com.cyveria.vpn.base.BaseActivity;
import com.cyveria.vpn.base.BaseApplication;

import app.ads.AdViews;
import app.ads.FlagUtils;
import app.ads.VpnManager;
import app.config.Preferences;

public class DisconActivity extends BaseActivity {

	private CardView adContainer;

	/**
	 * Counts every call in SPLASH_AD_STEP_CURRENT before the null check, so a null ad still
	 * advances the count; with no stored value, 1 becomes 2.
	 */
	private void addNativeAd(UnifiedNativeAd nativeAd) {
		int currentStep = Preferences.getInt("SPLASH_AD_STEP_CURRENT", 1);
		Preferences.putInt("SPLASH_AD_STEP_CURRENT", (currentStep + 1));
		UnifiedNativeAdView adView = (UnifiedNativeAdView) LayoutInflater.from(BaseApplication.getInstance()).inflate(R.layout.notification_native_layout, null);
		if (nativeAd != null) {
			AdViews.populateNativeAdView(nativeAd, adView);
			adContainer.addView(adView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_disconnect_ad);

		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		adContainer = findViewById(R.id.native_ad_container);
		TextView durationText = findViewById(R.id.time_text);
		durationText.setText(getIntent().getStringExtra("duration"));

		Drawable flag = FlagUtils.getFlagDrawable(DisconActivity.this, VpnManager.getInstance().getServerConfig().countryCode);
		if (flag != null && !VpnManager.getInstance().getServerConfig().title.equals(BaseApplication.getInstance().getString(R.string.automatic))) {
			((ImageView) findViewById(R.id.logo_image)).setImageDrawable(flag);
		} else {
			((ImageView) findViewById(R.id.logo_image)).setImageDrawable(FlagUtils.getDrawable(DisconActivity.this, R.drawable.ic_rocket));
		}
		// The label shows the automatic text when the country code is empty and the server title
		// otherwise.
		if (TextUtils.isEmpty(VpnManager.getInstance().getServerConfig().countryCode)) {
			((TextView) findViewById(R.id.logo_text)).setText(getString(R.string.automatic));
		} else {
			((TextView) findViewById(R.id.logo_text)).setText(VpnManager.getInstance().getServerConfig().title);
		}

		// Priority order: disconnect native, disconnect interstitial, connect native, then the
		// general native pool if the connect-page ad is absent or still loading, and otherwise the
		// connect-page ad, which is released after use.
		if (DisNativeAdLoader.getInstance().isReady()) {
			addNativeAd(DisNativeAdLoader.getInstance().takeNativeAd());
		} else if (DisInterstitialAdManager.getInstance().isReady()) {
			DisInterstitialAdManager.getInstance().takeAd().show();
		} else if (ConnectNativeAdManager.getInstance().isReady()) {
			UnifiedNativeAd nativeAd = ConnectNativeAdManager.getInstance().takeNativeAd();
			if (nativeAd != null) {
				addNativeAd(nativeAd);
			}
		} else if (ConnectPageAdLoader.getInstance().getNativeAd() == null || ConnectPageAdLoader.getInstance().loading) {
			if (NativeAdLoader.getInstance().isReady()) {
				UnifiedNativeAd nativeAd = NativeAdLoader.getInstance().takeNativeAd();
				if (nativeAd != null) {
					addNativeAd(nativeAd);
				}
			} else {
				// The screen closes only when the connect-page ad is unavailable and the general
				// pool is empty; the other branches leave it open even if they add nothing.
				finish();
			}
		} else {
			UnifiedNativeAd nativeAd = ConnectPageAdLoader.getInstance().getNativeAd();
			if (nativeAd != null) {
				addNativeAd(nativeAd);
				ConnectPageAdLoader.getInstance().release();
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}
}
