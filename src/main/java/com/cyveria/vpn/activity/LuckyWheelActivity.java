/*
 * Runs a coin-prize wheel. A spin request comes from the bottom button or the result dialog, and
 * trySpin either spins or opens a reward dialog when no stored spins are left. A spin waits four
 * seconds, picks a weighted slot, adds that slot's coins to the stored total and opens a result
 * dialog. Spin and coin counts live in Preferences and the labels are redrawn from there. One
 * banner AdView is preloaded at a time; whichever open dialog lacks an ad takes it, then a new one
 * is loaded, and adLoaded and adShown coordinate these paths.
 */
package com.cyveria.vpn.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.cyveria.vpn.view.LuckyMonkeyPanelView;
import com.cyveria.vpn.view.RewardDialog;
import com.cyveria.vpn.view.ResultDialog;

import app.config.Preferences;
import app.ads.AdViews;

import java.util.Random;

public class LuckyWheelActivity extends BaseActivity implements ResultDialog.ResultListener {

    private RelativeLayout adContainer;

    private LuckyMonkeyPanelView luckyPanel;

    /**
     * Both dialogs are built on first use and kept, so later spins reuse the same instances.
     */
    private RewardDialog rewardDialog;
    private ResultDialog resultDialog;

    /**
     * adView is the banner now loading or ready, and adLoaded turns true once it loads. adShown
     * marks that the dialog now open already got a banner, so the load callback does not hand it a
     * second one.
     */
    private AdView adView;
    private boolean adLoaded;
    private boolean adShown;

    /**
     * Requests are ignored while the panel is still turning. A paid request with no spins left
     * opens the reward dialog, with the ready banner if there is one. Otherwise the wheel spins,
     * and one spin is taken off the count only when the request is paid.
     */
    private void trySpin(boolean paid)
    {
        if (luckyPanel.isSpinning())
        {
            return;
        }
        int totalSpins = 3;
        // The stored count defaults to 3 when never written, so a new install starts with three
        // spins.
        if (paid && Preferences.getInt("LUCKY_WHEEL_LEFT_TIMES", 3) <= 0)
        {
            if (rewardDialog == null)
            {
                rewardDialog = new RewardDialog(this);
                rewardDialog.rewardCount = totalSpins;
            }
            // Cleared before showing so that a banner finishing later can still be handed to this
            // dialog.
            adShown = false;
            rewardDialog.show();
            if (adLoaded)
            {
                adShown = true;
                rewardDialog.showAd(adView);
                // The dialog now holds this banner view, so a fresh AdView is started for the next
                // hand-off.
                loadAd();
            }
        } else
        {
            startSpin();
            if (paid)
            {
                updateSpinsLeft(-1);
            }
        }
    }


    /**
     * Coins per wheel slot, indexed the same way as the slot passed to stopAt.
     */
    private int[] prizeValues = new int[]{50, 150, 300, 0, 20, 100, 200, 0}; //0 :NO AWARD

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_lucky_wheel);
        initViews();
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        showNativeAd();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Adding 0 only redraws both counters from Preferences.
        updateSpinsLeft(0);
        addCoins(0);
    }

    @Override
    public void onSpinRequested(boolean paid) {
        // paid decides whether the follow-up spin is charged.
        trySpin(paid);
    }

    /**
     * Each call replaces adView and clears adLoaded until the new banner loads. On load, the
     * reward dialog is served first if it is open and still has no ad, and the return keeps one
     * banner from going to both dialogs.
     */
    private void loadAd()
    {
        adLoaded = false;
        adView = new AdView(this);
        adView.setAdUnitId(Preferences.getHomeAdId());
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.setAdListener(new AdListener(){
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                adLoaded = true;
                if (rewardDialog != null && rewardDialog.isShowing() && !adShown)
                {
                    adShown = true;
                    rewardDialog.showAd(adView);
                    loadAd();
                    return;
                }
                if (resultDialog != null && resultDialog.isShowing() && !adShown)
                {
                    adShown = true;
                    resultDialog.showAd(adView);
                    loadAd();
                }
            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();
            }
        });
        adView.setAdSize(getAdSize());
        adView.loadAd(adRequest);
    }

    /**
     * adContainer must be looked up before showNativeAd uses it.
     */
    private void initViews()
    {
        adContainer = findViewById(R.id.rl_ad_container);
        showNativeAd();
        loadAd();
        updateSpinsLeft(0);
        addCoins(0);
        initSpinButton();
    }

    private void initSpinButton()
    {
        luckyPanel = findViewById(R.id.id_lucky_panel);
        findViewById(R.id.btn_bottom).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                trySpin(true);
            }
        });
    }

    private void addCoins(int coinCount)
    {
        Preferences.putInt("COINS", Preferences.getInt("COINS", 0) + coinCount);
        ((TextView)findViewById(R.id.tv_coin_count)).setText(Preferences.getInt("COINS", 0) + "");
    }


    /**
     * The container is replaced only when the manager supplies an ad; with none, the earlier view
     * stays.
     */
    private void showNativeAd() {
        UnifiedNativeAd ad = null;
        if (NativeAdManager.getInstance().hasAd()) {
            ad = NativeAdManager.getInstance().takeAd();
        }
        if (ad != null) {
            UnifiedNativeAdView nativeAdView = (UnifiedNativeAdView) LayoutInflater.from(this).inflate(R.layout.ad_unifiedbar, null);
            AdViews.populateNativeAdView(ad, nativeAdView);
            adContainer.removeAllViews();
            adContainer.addView(nativeAdView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    @SuppressLint("StringFormatMatches")
    private void updateSpinsLeft(int count)
    {
        // A count of -1 spends a spin and 0 only refreshes the label.
        Preferences.putInt("LUCKY_WHEEL_LEFT_TIMES", Preferences.getInt("LUCKY_WHEEL_LEFT_TIMES", 3) + count);
        int remaining = Preferences.getInt("LUCKY_WHEEL_LEFT_TIMES", 3);
        // Counts of 1 or less use the first format string and larger counts the second.
        if (remaining <= 1)
        {
            ((TextView) findViewById(R.id.tv_lucky_wheel_left_times)).setText(String.format(getString(R.string.lucky_wheel_spins_left), remaining));
        } else
        {
            ((TextView) findViewById(R.id.tv_lucky_wheel_left_times)).setText(String.format(getString(R.string.lucky_wheel_spins_left_s), remaining));
        }
    }

    private void startSpin()
    {
        luckyPanel.reset();
        luckyPanel.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The roll is 1 to 100, so slot 2 gets eleven chances, slots 6 and 1 ten each,
                // slots 5, 0 and 4 fifteen each, and slot 3 twenty-four. For example, a roll of 62
                // falls in the 55 to 69 band and stops on slot 5, worth 100 coins.
                int roll = new Random().nextInt(100) + 1;

                int index = 0;
                if (roll >= 90)
                {
                    index = 2;
                } else if (roll < 90 && roll >= 80)
                {
                    index = 6;
                } else if (roll < 80 && roll >= 70)
                {
                    index = 1;
                } else if (roll < 70 && roll >= 55)
                {
                    index = 5;
                } else if (roll < 55 && roll >= 40)
                {
                    index = 0;
                } else if (roll < 40 && roll >= 25)
                {
                    index = 4;
                } else if (roll < 25)
                {
                    index = 3;
                }

                //WIN VALUE
                luckyPanel.stopAt(index);

                // The coins are credited before the finishing check, so they count even when no
                // dialog appears.
                int prize = prizeValues[index];
                addCoins(prize);
                // A screen left mid-spin can't show the result dialog.
                if (isFinishing()) {
                    return;
                }
                if (resultDialog == null)
                {
                    resultDialog = new ResultDialog(LuckyWheelActivity.this);
                    resultDialog.listener = LuckyWheelActivity.this;
                }
                // This uses the same banner hand-off as trySpin, now for the result dialog.
                adShown = false;
                resultDialog.show(prize, LuckyWheelActivity.this);
                if (adLoaded)
                {
                    adShown = true;
                    resultDialog.showAd(adView);
                    loadAd();
                }
            }
        }, 4000);
    }

    /**
     * Requests an anchored adaptive banner three quarters of the screen wide, in dp. For example,
     * 1080 px at density 2.75 gives 810 px, which truncates to 294 dp.
     */
    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        double adWidthPixels = widthPixels * 0.75;
        int adWidth = (int) ((float) adWidthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }
}
