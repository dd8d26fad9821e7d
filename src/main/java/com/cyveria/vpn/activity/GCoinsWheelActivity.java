/*
 * Wheel game that spends one spin chance and credits a weighted random coin prize. The chance
 * count (GCOINS_WHEEL_LEFT_TIMES, default 3) and the COINS balance live in Preferences and are
 * redrawn on create and resume. spin picks a slot and starts the wheel animation; when it ends,
 * the prize is credited and ResultDialog opens, which can ask for another spin through
 * onSpinRequested. With no chances left, RewardDialog opens instead. A preloaded banner goes to
 * whichever dialog is open and has none, and a native ad from NativeAdManager fills the top
 * container.
 */
package com.cyveria.vpn.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.cyveria.vpn.R;
import com.cyveria.vpn.ad.NativeAdManager;
import com.cyveria.vpn.base.BaseActivity;
import com.cyveria.vpn.view.LuckPanLayout;
import com.cyveria.vpn.view.RewardDialog;
import com.cyveria.vpn.view.ResultDialog;

import app.config.Preferences;
import app.ads.AdViews;

import java.util.Random;

public class GCoinsWheelActivity extends BaseActivity implements ResultDialog.ResultListener {

    private LuckPanLayout luckWheel;

    /**
     * Coins paid per wheel slot, indexed by the slot chosen in spin; slots 3 and 7 pay 0.
     */
    private int[] prizeValues = new int[] {
            50, 150, 300, 0, 20, 100, 200, 0
    };

    private ResultDialog wheelResultDialog;
    private RewardDialog wheelTicketDialog;
    /**
     * True once the dialog now open has received a banner. It is cleared just before each dialog
     * show, so the banner handover happens at most once per opening.
     */
    private boolean adShowing;
    private AdView bannerAd;
    private boolean adLoaded;
    /**
     * Set when the animation starts and cleared when it ends.
     */
    private boolean spinning;
    private RelativeLayout adContainer;

    private void setupViews() {
        adContainer = findViewById(R.id.native_main);
        loadNativeAd();

        loadBannerAd();

        // A delta of 0 writes back and shows the stored chances and balance without changing them.
        updateWheelTimes(0);
        addCoins(0);

        luckWheel = findViewById(R.id.luckpan_layout);
        findViewById(R.id.go_bn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                spin(true);
            }
        });
    }

    /**
     * Adds count to the stored balance and shows the new total; count 0 only refreshes the text.
     */
    private void addCoins(int count) {
        Preferences.putInt("COINS", Preferences.getInt("COINS", 0) + count);
        ((TextView) findViewById(R.id.coins_text)).setText(Preferences.getInt("COINS", 0) + "");
    }

    /**
     * Takes a ready native ad if the manager has one. If it has none, the container keeps what it
     * already shows.
     */
    private void loadNativeAd() {
        UnifiedNativeAd nativeAd = null;
        if (NativeAdManager.getInstance().hasAd()) {
            nativeAd = NativeAdManager.getInstance().takeAd();
        }
        if (nativeAd != null) {
            UnifiedNativeAdView adView = (UnifiedNativeAdView) LayoutInflater.from(this).inflate(2131492975, null);
            AdViews.populateNativeAdView(nativeAd, adView);
            // Old content is removed first, so a new ad replaces the previous one instead of
            // stacking under it.
            adContainer.removeAllViews();
            adContainer.addView(adView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        }
    }

    @SuppressLint("StringFormatMatches")
    private void updateWheelTimes(int count) {
        // The stored count defaults to 3 when it is missing, so the first call with 0 stores 3.
        Preferences.putInt("GCOINS_WHEEL_LEFT_TIMES", Preferences.getInt("GCOINS_WHEEL_LEFT_TIMES", 3) + count);
        int times = Preferences.getInt("GCOINS_WHEEL_LEFT_TIMES", 3);
        // 0 or 1 chance uses the first format string and 2 or more the second; for example, 2
        // chances picks the second.
        if (times <= 1) {
            ((TextView) findViewById(R.id.spin_chances)).setText(String.format(getString(2131820933), times));
        } else {
            ((TextView) findViewById(R.id.spin_chances)).setText(String.format(getString(2131820934), times));
        }
    }

    private AdSize getAdSize() {
        // The banner takes three quarters of the screen width, in dp.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // Example: 1440 px wide at density 3.5 gives 1080 px, and 1080 / 3.5 = 308.57, truncated
        // to 308 dp.
        int adWidth = (int) ((float) (widthPixels * 0.75) / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    private void spin(boolean cost) {
        // GO is ignored while the wheel turns, so each spin credits its own prize once.
        if (spinning) {
            return;
        }
        // A paid spin needs at least one chance. At 0 the ticket dialog opens (with the banner if
        // it is ready) and no spin happens; a free spin skips this check.
        if (cost) {
            if (Preferences.getInt("GCOINS_WHEEL_LEFT_TIMES", 3) <= 0) {
                if (wheelTicketDialog == null) {
                    wheelTicketDialog = new RewardDialog(this);
                    wheelTicketDialog.type = 1;
                }
                adShowing = false;
                wheelTicketDialog.show();
                if (adLoaded) {
                    adShowing = true;
                    wheelTicketDialog.showAd(bannerAd);
                    loadBannerAd();
                }
                return;
            }
        }
        // Pick the winning slot from a roll of 1..100.
        int roll = new Random().nextInt(100) + 1;
        int select = 0;
        // Odds over 100 rolls: 90 to 100 gives slot 2 (11%, 300 coins); 80s slot 6, 70s slot 1
        // (10% each); 55 to 69 slot 5, 40 to 54 slot 0, 25 to 39 slot 4 (15% each); 1 to 24 slot 3
        // (24%, 0 coins). The expected prize is 93.5 coins.
        if (roll >= 90) {
            select = 2;
        } else if (roll < 90 && roll >= 80) {
            select = 6;
        } else if (roll < 80 && roll >= 70) {
            select = 1;
        } else if (roll < 70 && roll >= 55) {
            select = 5;
        } else if (roll < 55 && roll >= 40) {
            select = 0;
        } else if (roll < 40 && roll >= 25) {
            select = 4;
        } else if (roll < 25) {
            select = 3;
        }

        // The chance is taken before the animation, so it counts even if the user leaves mid-spin.
        if (cost) {
            updateWheelTimes(-1);
        }
        // The prize is fixed now and credited only when the animation ends. It is final and
        // captured by the listener, so later spins can't change it.
        final int prize = prizeValues[select];
        spinning = true;
        luckWheel.startRotate(select, 4000);
        luckWheel.setAnimationEndListener(new LuckPanLayout.AnimationEndListener() {
            @Override
            public void onAnimationEnd(int index) {
                spinning = false;
                addCoins(prize);
                // A screen left mid-spin can't show the result dialog.
                if (isFinishing()) {
                    return;
                }
                if (wheelResultDialog == null) {
                    wheelResultDialog = new ResultDialog(GCoinsWheelActivity.this);
                    wheelResultDialog.listener = GCoinsWheelActivity.this;
                }
                // Cleared before the show, so this opening can take the ready banner below or one
                // that finishes loading later.
                adShowing = false;
                wheelResultDialog.show(prize, GCoinsWheelActivity.this);
                if (adLoaded) {
                    adShowing = true;
                    wheelResultDialog.showAd(bannerAd);
                    loadBannerAd();
                }
            }
        });
    }

    /**
     * Each call builds a new banner view. When it loads, it goes to the open ticket dialog if that
     * one has no banner, otherwise to the open result dialog, and a replacement load then begins.
     */
    private void loadBannerAd() {
        adLoaded = false;
        bannerAd = new AdView(this);
        bannerAd.setAdUnitId(Preferences.getHomeAdId());
        AdRequest adRequest = new AdRequest.Builder().build();
        bannerAd.setAdListener(new AdListener() {
            @Override
            public void onAdClicked() {
                super.onAdClicked();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                adLoaded = true;
                if (wheelTicketDialog != null && wheelTicketDialog.isShowing() && !adShowing) {
                    adShowing = true;
                    wheelTicketDialog.showAd(bannerAd);
                    loadBannerAd();
                } else if (wheelResultDialog != null && wheelResultDialog.isShowing() && !adShowing) {
                    adShowing = true;
                    wheelResultDialog.showAd(bannerAd);
                    loadBannerAd();
                }
            }
        });
        bannerAd.setAdSize(getAdSize());
        bannerAd.loadAd(adRequest);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131492938);
        setupViews();
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // On each return to the screen, another native ad is taken from the manager if one is
        // ready.
        loadNativeAd();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Chances and balance are read again from Preferences, since other screens write the same
        // keys.
        updateWheelTimes(0);
        addCoins(0);
    }

    /**
     * Callback from ResultDialog; paid decides whether a chance is spent. It is ignored until
     * setupViews has found the wheel view.
     */
    @Override
    public void onSpinRequested(boolean paid) {
        if (luckWheel != null) {
            spin(paid);
        }
    }
}
