/*
 * Shows the screen after a VPN connection: the server's flag and name, a session timer, a
 * five-star rating row and ad slots. onCreate runs initViews, which wires the buttons, fills the
 * card slot and starts ad preloads. showResultAd may then cover the page with a full-width native
 * ad or show an interstitial, and animateStar starts a one-pass highlight sweep over the stars.
 * The full-width ad is closed by its skip button or the back key, both gated by a countdown
 * tracked in adTimerRunning. Close, home and the speed-test button all leave through finish, which
 * may show the back interstitial loaded by preloadBackAd.
 */
package com.cyveria.vpn.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;

import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.cyveria.vpn.R;
import com.cyveria.vpn.ad.ConnectInterstitialAdManager;
import com.cyveria.vpn.ad.ConnectNativeAdManager;
import com.cyveria.vpn.ad.ConnectPageAdLoader;
import com.cyveria.vpn.ad.DisInterstitialAdManager;
import com.cyveria.vpn.ad.DisNativeAdLoader;
import com.cyveria.vpn.ad.AppOpenAdManager;
import com.cyveria.vpn.ad.InterstitialAdManager;
import com.cyveria.vpn.ad.NativeAdLoader;
import com.cyveria.vpn.ad.SpeedTestInterstitialAd;
import com.cyveria.vpn.base.BaseActivity;
import com.cyveria.vpn.base.BaseApplication;

import app.ads.AdManager;
import app.ads.AdViews;
import app.ads.FlagUtils;
import app.ads.NetUtils;
import app.ads.VpnManager;
import app.config.Preferences;

public class ConnectResultActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Holds the full-width native ad shown over the page; its visibility decides whether onKeyDown
	 * consumes back. Delayed star and speed-test tasks are also posted on this view.
	 */
	private RelativeLayout adContainer;
	/**
	 * Card slot that addCardAd fills from loadConPageAd; it keeps its layout state when no ad is
	 * available.
	 */
	private CardView adCard;
	private ImageView star1;
	private ImageView star2;
	private ImageView star3;
	private ImageView star4;
	private ImageView star5;

	private AppCompatImageView logoImage;
	/**
	 * True from the moment createCountdown builds a countdown until that countdown reaches zero;
	 * while it is true, back does not close the ad.
	 */
	private boolean adTimerRunning;
    /**
     * Shows at most one result ad, only when CONNECTED_ENABLE is set and the app is in the
     * foreground. It takes the first ready source in priority order and returns whether an ad was
     * shown.
     */
    private boolean showResultAd() {
        if (Preferences.getBoolean("CONNECTED_ENABLE", false)) {
            boolean isInForeground = BaseApplication.getInstance().activityCallbacks.inForeground;
            if (!isInForeground) {
                return false;
            }
            // The connect-specific sources are tried only when the connected ad type matches, 1
            // for native and 0 for interstitial; otherwise the disconnect and general pools act as
            // fallbacks.
            if (ConnectNativeAdManager.getInstance().isReady() && Preferences.getConnectedAdType() == 1) {
                return showNativeAd(ConnectNativeAdManager.getInstance().takeNativeAd());
            } else if (ConnectInterstitialAdManager.getInstance().isReady() && Preferences.getConnectedAdType() == 0) {
                ConnectInterstitialAdManager.getInstance().takeAd().show();
                return true;
            } else if (DisInterstitialAdManager.getInstance().isReady()) {
                DisInterstitialAdManager.getInstance().takeAd().show();
                return true;
            } else if (DisNativeAdLoader.getInstance().isReady()) {
                return showNativeAd(DisNativeAdLoader.getInstance().takeNativeAd());
            } else if (NativeAdLoader.getInstance().isReady()) {
                return showNativeAd(NativeAdLoader.getInstance().takeNativeAd());
            } else if (ConnectPageAdLoader.getInstance().getNativeAd() != null && !ConnectPageAdLoader.getInstance().loading) {
                UnifiedNativeAd nativeAd = ConnectPageAdLoader.getInstance().getNativeAd();
                if (nativeAd != null) {
                    final boolean result = showNativeAd(nativeAd);
                    ConnectPageAdLoader.getInstance().release();
                    return result;
                }
            }
        }
        return false;
    }

	/**
	 * Puts the ad into adContainer in a freshly created view and makes it visible. Returns false
	 * on a null ad or when any step throws.
	 */
	private boolean showNativeAd(UnifiedNativeAd nativeAd) {
		try {
			final UnifiedNativeAdView adView = AdViews.createNativeAdView();
			if (nativeAd != null) {
				AdViews.populateNativeAdView(nativeAd, adView);
				// Clears any earlier ad so the container holds one ad view.
				adContainer.removeAllViews();
				ViewGroup.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				adContainer.addView(adView, layoutParams);
				TextView skipView = adView.findViewById(R.id.btn_skip);
				// Skipping hides the ad and restarts the star sweep, which had been running under
				// the ad since onCreate.
				skipView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						animateStar(star1, false);
						adContainer.setVisibility(View.GONE);
					}
				});
				adContainer.setVisibility(View.VISIBLE);
				// With the timer flag set, the skip button stays disabled until the countdown from
				// createCountdown ends.
				if (Preferences.getBoolean("SPLASH_NATIVE_AD_SHOW_TIMER", false)) {
					skipView.setEnabled(false);
					skipView.post(createCountdown(skipView));
				}
				return true;
			}
		} catch (Exception ignored) {
		}
		return false;
	}

	/**
	 * Reports whether any of four interstitial sources is ready; onClick uses the answer only to
	 * decide on a short progress bar before opening the speed test. TESTSPEED_AD_ENABLE defaults
	 * to true.
	 */
	private boolean hasTestSpeedAd() {
		if (Preferences.getBoolean("TESTSPEED_AD_ENABLE", true)) {
			if (SpeedTestInterstitialAd.getInstance().isAdReady()) {
				return true;
			}
			if (ConnectInterstitialAdManager.getInstance().isReady()) {
				return true;
			}
			if (DisInterstitialAdManager.getInstance().isReady()) {
				return true;
			}
			if (InterstitialAdManager.getInstance().isAdReady()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Builds a runnable that shows the remaining seconds on textView once per second and
	 * re-enables the view at the end. adTimerRunning is set as soon as the runnable is built,
	 * before its first run.
	 */
	private Runnable createCountdown(final TextView textView) {
		adTimerRunning = true;
		return new Runnable() {
			int time = Preferences.getSkipAdTime();

			@SuppressLint("StringFormatMatches")
			@Override
			public void run() {
				if (time > 0) {
					textView.setText(String.format(BaseApplication.getInstance().getString(R.string.skip_ad_timer), time));
					textView.postDelayed(this, 1000);
				} else {
					adTimerRunning = false;
					textView.removeCallbacks(this);
					textView.setText(BaseApplication.getInstance().getString(R.string.skip_ad));
					textView.setEnabled(true);
				}
				// The decrement runs after both branches. With a skip time of 3, the runs show 3,
				// 2 and 1 one second apart; the fourth run sees 0, clears the flag and enables the
				// button. A start value of 0 or less enables it on the first run.
				time = time - 1;
			}
		};
	}

	/**
	 * When con_page_enable is set, fills the card slot from the first available native ad: the
	 * connect-page ad (released after use), then the disconnect pool, then the general pool.
	 */
	private void loadConPageAd() {
		if (Preferences.getBoolean("con_page_enable", false)) {
			if (ConnectPageAdLoader.getInstance().getNativeAd() != null && !ConnectPageAdLoader.getInstance().loading) {
				addCardAd(ConnectPageAdLoader.getInstance().getNativeAd());
				ConnectPageAdLoader.getInstance().release();
			} else if (DisNativeAdLoader.getInstance().isReady()) {
				addCardAd(DisNativeAdLoader.getInstance().takeNativeAd());
			} else if (NativeAdLoader.getInstance().isReady()) {
				UnifiedNativeAd nativeAd = NativeAdLoader.getInstance().takeNativeAd();
				if (nativeAd != null) {
					addCardAd(nativeAd);
				}
			}
		}
	}

	/**
	 * Loads the interstitial that finish shows when the user leaves this screen, under the same
	 * con_page_back_enable flag.
	 */
	private void preloadBackAd() {
		if (Preferences.getBoolean("con_page_back_enable", false)) {
			// Starts a load unless a loaded ad is held; loadInterstitial skips it while a load runs.
			if (AdManager.getInstance().interstitialAd == null || !AdManager.getInstance().interstitialAd.isLoaded()) {
				AdManager.getInstance().loadInterstitial();
			}
		}
	}

	private void findStarViews() {
		star1 = findViewById(R.id.star1);
		star2 = findViewById(R.id.star2);
		star3 = findViewById(R.id.star3);
		star4 = findViewById(R.id.star4);
		star5 = findViewById(R.id.star5);
	}

	private void initLogo() {
		logoImage = findViewById(R.id.logo_image);
		// The country flag is shown unless none exists for the country code or the server is the
		// automatic choice; in those cases a rocket icon is shown.
		Drawable flag = FlagUtils.getFlagDrawable(ConnectResultActivity.this, VpnManager.getInstance().getServerConfig().countryCode);
		if (flag != null && !VpnManager.getInstance().getServerConfig().title.equals(BaseApplication.getInstance().getString(R.string.automatic))) {
			logoImage.setImageDrawable(flag);
		} else {
			logoImage.setImageDrawable(FlagUtils.getDrawable(ConnectResultActivity.this, R.drawable.ic_rocket));
		}
		// When the title is empty, the name view keeps its layout text.
		if (!TextUtils.isEmpty(VpnManager.getInstance().getServerConfig().title)) {
			TextView nameText = findViewById(R.id.logo_text);
			nameText.setText(VpnManager.getInstance().getServerConfig().title);
		}
	}

	/**
	 * Order matters here. adContainer and adCard must be assigned before loadConPageAd fills the
	 * card, and onCreate calls animateStar on the stars found here right after this returns.
	 */
	private void initViews() {

		findViewById(R.id.active_close).setOnClickListener(this);
		findViewById(R.id.btn_check_speed).setOnClickListener(this);

		adContainer = findViewById(R.id.native_ad_container);
		adCard = findViewById(R.id.native_ad_card);

		loadConPageAd();
		initLogo();
		findStarViews();
		preloadBackAd();

		// Preloads the ad for the disconnect screen: type 1 loads a native ad, and any other type
		// loads an interstitial.
		if (Preferences.getBoolean("disconnected_enable", false)) {
			if (AdViews.shouldShowAd()) {
				if (Preferences.getDisconnectAdType() == 1) {
					DisNativeAdLoader.getInstance().load(null);
				} else {
					DisInterstitialAdManager.getInstance().load(null);
				}
			}
		}

		// Preloads the hot-start ad: type 0 loads a native ad, type 1 an interstitial, and any
		// other value an app-open ad.
		if (Preferences.getBoolean("RELIVE_ENABLE", false)) {
			if (AdViews.shouldShowAd()) {
				if (Preferences.getAdOpenTypeHotstart() == 0) {
					NativeAdLoader.getInstance().load(null);
				} else if (Preferences.getAdOpenTypeHotstart() == 1) {
					InterstitialAdManager.getInstance().load(null);
				} else {
					AppOpenAdManager.getInstance().load();
				}
			}
		}
		Chronometer chronometer = findViewById(R.id.time_text);
		chronometer.setBase(SystemClock.elapsedRealtime());
		// The base was set just above, so minutes works out to 0 and the format becomes "00:%s"
		// around the chronometer's own time text.
		int minutes = (int) ((SystemClock.elapsedRealtime() - chronometer.getBase()) / 1000 / 60);
		chronometer.setFormat("0" + String.valueOf(minutes) + ":%s");
		chronometer.start();
	}

	/**
	 * A null ad adds nothing and leaves the card's visibility unchanged.
	 */
	private void addCardAd(UnifiedNativeAd nativeAd) {
		UnifiedNativeAdView adView = (UnifiedNativeAdView) LayoutInflater.from(BaseApplication.getInstance()).inflate(R.layout.dashboard_native_ad, null);
		if (nativeAd != null) {
			AdViews.populateNativeAdView(nativeAd, adView);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			adCard.addView(adView, layoutParams);
			adCard.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Highlights star1 and animates starView. With fromClick false, each animation end highlights
	 * and animates the next star; after star5 all stars reset to plain, so the chain runs once.
	 * With fromClick true, the chain stops after this star.
	 */
	public void animateStar(final ImageView starView, final boolean fromClick) {
		// star1 is highlighted on every call, whatever starView is, so it stays lit through each
		// step until the star5 reset.
		star1.setImageResource(R.drawable.new_star_highlight);
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.anim_star_setting);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				int viewId = starView.getId();
				// Clicked stars animate alone and keep the highlight pattern that onClick set.
				if (fromClick) {
					return;
				}
				if (viewId == R.id.star1) {
					star2.setImageResource(R.drawable.new_star_highlight);
					animateStar(star2, false);
				} else if (viewId == R.id.star2) {
					star3.setImageResource(R.drawable.new_star_highlight);
					animateStar(star3, false);
				} else if (viewId == R.id.star3) {
					star4.setImageResource(R.drawable.new_star_highlight);
					animateStar(star4, false);
				} else if (viewId == R.id.star4) {
					star5.setImageResource(R.drawable.new_star_highlight);
					animateStar(star5, false);
				} else if (viewId == R.id.star5) {
					// After star5, every star returns to plain and no further animation starts,
					// which ends the sweep.
					star1.setImageResource(R.drawable.new_star);
					star2.setImageResource(R.drawable.new_star);
					star3.setImageResource(R.drawable.new_star);
					star4.setImageResource(R.drawable.new_star);
					star5.setImageResource(R.drawable.new_star);
				}
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});
		// Star taps are wired 1400 ms after a sweep step starts, so the stars ignore taps at
		// first. Each sweep step posts this again and sets the same listeners.
		adContainer.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (!fromClick) {
					star1.setOnClickListener(ConnectResultActivity.this);
					star2.setOnClickListener(ConnectResultActivity.this);
					star3.setOnClickListener(ConnectResultActivity.this);
					star4.setOnClickListener(ConnectResultActivity.this);
					star5.setOnClickListener(ConnectResultActivity.this);
				}
			}
		}, 1400);
		starView.startAnimation(animation);
	}

	@Override
	public void finish() {
		// super.finish runs first. A loaded back interstitial is then shown, and the shared field
		// is cleared so that ad is shown once. Every exit through finish reaches this.
		super.finish();
		if (Preferences.getBoolean("con_page_back_enable", false)) {
			if (AdManager.getInstance().interstitialAd != null && AdManager.getInstance().interstitialAd.isLoaded()) {
				AdManager.getInstance().interstitialAd.show();
				AdManager.getInstance().interstitialAd = null;
			}
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.star1) {
			star1.setImageResource(R.drawable.new_star_highlight);
			star2.setImageResource(R.drawable.new_star);
			star3.setImageResource(R.drawable.new_star);
			star4.setImageResource(R.drawable.new_star);
			star5.setImageResource(R.drawable.new_star);
			// Clicking star N highlights stars 1 to N. fromClick true animates only that star
			// without restarting the chain.
			animateStar(star1, true);

		} else if (id == R.id.star2) {
			star1.setImageResource(R.drawable.new_star_highlight);
			star2.setImageResource(R.drawable.new_star_highlight);
			star3.setImageResource(R.drawable.new_star);
			star4.setImageResource(R.drawable.new_star);
			star5.setImageResource(R.drawable.new_star);
			animateStar(star2, true);

		} else if (id == R.id.star3) {
			star1.setImageResource(R.drawable.new_star_highlight);
			star2.setImageResource(R.drawable.new_star_highlight);
			star3.setImageResource(R.drawable.new_star_highlight);
			star4.setImageResource(R.drawable.new_star);
			star5.setImageResource(R.drawable.new_star);
			animateStar(star3, true);

		} else if (id == R.id.star4) {
			star1.setImageResource(R.drawable.new_star_highlight);
			star2.setImageResource(R.drawable.new_star_highlight);
			star3.setImageResource(R.drawable.new_star_highlight);
			star4.setImageResource(R.drawable.new_star_highlight);
			star5.setImageResource(R.drawable.new_star);
			animateStar(star4, true);

		} else if (id == R.id.star5) {
			star1.setImageResource(R.drawable.new_star_highlight);
			star2.setImageResource(R.drawable.new_star_highlight);
			star3.setImageResource(R.drawable.new_star_highlight);
			star4.setImageResource(R.drawable.new_star_highlight);
			star5.setImageResource(R.drawable.new_star_highlight);
			animateStar(star5, true);
			// A five-star tap stores fivestar and opens the rating flow.
			Preferences.putBoolean("fivestar", true);
			NetUtils.rateApp();

		} else if (id == R.id.active_close) {

			finish();

		} else if (id == R.id.btn_check_speed) {
			// When an interstitial is ready, a progress bar shows for one second before the speed
			// test opens; otherwise it opens at once. Both paths finish this screen, which may
			// also show the back interstitial.
			if (hasTestSpeedAd()) {
				findViewById(R.id.pgbar).setVisibility(View.VISIBLE);
				adContainer.postDelayed(new Runnable() {
					@Override
					public void run() {
						findViewById(R.id.pgbar).setVisibility(View.GONE);
						Intent intent = new Intent(ConnectResultActivity.this, TestSpeedActivity.class);
						startActivity(intent);
						finish();
					}
				}, 1000);
			} else {
				Intent intent = new Intent(ConnectResultActivity.this, TestSpeedActivity.class);
				startActivity(intent);
				finish();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_connect_result);
		initViews();
		showResultAd();
		animateStar(star1, false);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While the full-width ad is visible, back is always consumed. It hides the ad and
		// restarts the star sweep only if isAdCanBack allows and no skip countdown is running;
		// otherwise it does nothing.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (adContainer != null && adContainer.getVisibility() == View.VISIBLE) {
				if (Preferences.isAdCanBack() && !adTimerRunning) {
					animateStar(star1, false);
					adContainer.setVisibility(View.GONE);
				}
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		// Home finishes the screen but still passes the item on to super.
		if (itemId == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}
}
