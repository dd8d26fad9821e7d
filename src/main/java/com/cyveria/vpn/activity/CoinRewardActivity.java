/*
 * Screen where the user earns coins from ads and spends them on server time. The coin balance and
 * exchange state live in Preferences and are redrawn by updateCoinsView on create, on resume and
 * after each grant or exchange. A rewarded video (button3) grants 500 coins and an interstitial
 * (button6) grants 100 through showImageReward, and both then open one shared CoinRewardDialog. A
 * banner AdView is kept preloaded: whichever happens second, the dialog opening or the banner's
 * onAdLoaded, hands the banner to the dialog, and a fresh banner load starts at once. The
 * dialogShowing flag lets each opening of the dialog take at most one banner.
 */
package com.cyveria.vpn.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.cyveria.vpn.R;
import com.cyveria.vpn.ad.InterstitialAdManager;
import com.cyveria.vpn.ad.RewardedAdManager;
import com.cyveria.vpn.base.BaseActivity;
import com.cyveria.vpn.base.BaseApplication;
import com.cyveria.vpn.view.CoinRewardDialog;
import com.cyveria.vpn.view.GCoinsTipsDialog;

import app.config.Preferences;
import app.common.core.util.AdCache;
import app.common.core.util.CoinExchanger;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CoinRewardActivity extends BaseActivity implements View.OnClickListener {

    private boolean interstitialShowing;
    /**
     * Set by onUserEarnedReward during a rewarded show and read when that ad closes to decide
     * whether coins are granted.
     */
    private boolean rewardEarned;
    private boolean rewardAdBusy;
    /**
     * Set before any interstitial or rewarded ad is shown from this screen and never cleared here,
     * so after that showInterstitialAd does nothing for the rest of this activity's life.
     */
    private boolean adShowing;
    /**
     * Built on the first grant and reused for every later one; its dismiss listener is attached
     * only once, at creation.
     */
    private CoinRewardDialog coinDialog;
    /**
     * True once the current opening of coinDialog has received a banner. It is cleared before each
     * show and on dismiss, so the next opening can take one.
     */
    private boolean dialogShowing;
    /**
     * Latest banner view; a new instance replaces it each time one is handed to the dialog, and
     * adLoaded tracks only this newest view.
     */
    private AdView adView;
    private boolean adLoaded;

    private AdSize getAdSize() {
        // The banner takes three quarters of the screen width, in dp.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // Example: 1080 px wide at density 2.625 gives 810 px, and 810 / 2.625 = 308.57, truncated
        // to 308 dp.
        int adWidth = (int) ((float) (widthPixels * 0.75) / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    private Html.ImageGetter createImageGetter() {
        return new Html.ImageGetter() {
            @Override
            public Drawable getDrawable(String source) {
                // The img source is a drawable resource id.
                // Throws NumberFormatException for a non-numeric source. Every img tag built here
                // puts an integer id there.
                int id = Integer.parseInt(source);
                Drawable d = getResources().getDrawable(id);
                // Bounds are set to the drawable's own size so Html draws it at its natural size
                // inline with the text.
                d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
                return d;
            }
        };
    }

    /**
     * Each call builds a new AdView. A view already placed in a dialog is not reused, and adLoaded
     * stays false until the new view's onAdLoaded callback runs.
     */
    private void loadBannerAd() {
        adLoaded = false;
        adView = new AdView(this);
        adView.setAdUnitId(Preferences.getHomeAdId());
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdClicked() {
                super.onAdClicked();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                adLoaded = true;
                // The banner goes in only when the dialog is open and this opening has no banner
                // yet; the flag is set before the handover so a second load can't add another.
                if (coinDialog != null && coinDialog.isShowing() && !dialogShowing) {
                    dialogShowing = true;
                    coinDialog.showAd(adView);
                    // The loaded view now belongs to the dialog, so a replacement load starts,
                    // which resets adLoaded to false until it finishes.
                    loadBannerAd();
                }
            }
        });
        adView.setAdSize(getAdSize());
        adView.loadAd(adRequest);
    }

    @SuppressLint("StringFormatMatches")
    private void updateExchangeViews() {
        updateCoinsView();

        // The 500-coin one-day item can be used only once: a successful exchange in onClick sets
        // this flag, and from then on the item stays hidden.
        if (Preferences.getBoolean("HAS_EXCHANGE_1_DAY", false)) {
            findViewById(R.id.button1).setVisibility(View.GONE);
        } else {
            findViewById(R.id.button1).setVisibility(View.VISIBLE);

            findViewById(R.id.button1).findViewById(R.id.lock)
                    .setVisibility(View.VISIBLE);
            // Title is HTML: the price in a colored font and an inline coin icon, whose img src is
            // a drawable id read back by createImageGetter.
            String title = getString(2131820640) + " <font color='#FFC400'>500</font> " + "<img src='" + 2131231085 + "'>";
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                ((TextView) findViewById(R.id.button1).findViewById(R.id.item_title)).setText(Html.fromHtml(title, createImageGetter(), null));
            } else {
                ((TextView) findViewById(R.id.button1).findViewById(R.id.item_title)).setText(Html.fromHtml(title, createImageGetter(), null));
            }
            ((TextView) findViewById(R.id.button1).findViewById(R.id.desc)).setText(String.format(getString(2131820943), 1));
        }

        // The 2000-coin item has no once-only flag and is always shown, with the same title
        // layout.
        String title2 = getString(2131820640) + " <font color='#FFC400'>2000</font> " + "<img src='" + 2131231085 + "'>";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            ((TextView) findViewById(R.id.button2).findViewById(R.id.item_title)).setText(Html.fromHtml(title2, createImageGetter(), null));
        } else {
            ((TextView) findViewById(R.id.button2).findViewById(R.id.item_title)).setText(Html.fromHtml(title2, createImageGetter(), null));
        }
        ((TextView) findViewById(R.id.button2).findViewById(R.id.desc)).setText(String.format(getString(2131820943), 1));
    }

    private void setupViews() {
        // The banner preload starts before any reward dialog can open, so the first dialog can
        // take it once it has loaded.
        loadBannerAd();

        ((ImageView) findViewById(R.id.button3).findViewById(R.id.icon)).setImageResource(2131231150);
        ((ImageView) findViewById(R.id.button6).findViewById(R.id.icon)).setImageResource(2131231106);

        ((ImageView) findViewById(R.id.button4).findViewById(R.id.icon)).setImageResource(2131231160);
        findViewById(R.id.button4).findViewById(R.id.badge).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.button4).findViewById(R.id.title)).setText(2131820767);

        ((ImageView) findViewById(R.id.button5).findViewById(R.id.icon)).setImageResource(2131231158);
        findViewById(R.id.button5).findViewById(R.id.badge).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.button5).findViewById(R.id.title)).setText(2131820768);

        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.button1).setOnClickListener(this);
        findViewById(R.id.button2).setOnClickListener(this);
        findViewById(R.id.why).setOnClickListener(this);
        findViewById(R.id.button3).setOnClickListener(this);
        findViewById(R.id.button6).setOnClickListener(this);

        findViewById(R.id.button4).setOnClickListener(this);
        findViewById(R.id.button5).setOnClickListener(this);

        findViewById(R.id.server_tips).setOnClickListener(this);
        findViewById(R.id.button7).setOnClickListener(this);

        // The tips dialog is shown once; the flag is written right after show(), so later visits
        // skip it even if the dialog is dismissed at once.
        if (!Preferences.getBoolean("HAS_SHOW_GCOINS_TIPS", false)) {
            GCoinsTipsDialog dialog = new GCoinsTipsDialog(this);
            dialog.show();
            Preferences.putBoolean("HAS_SHOW_GCOINS_TIPS", true);
        }
    }

    /**
     * A FAST_SERVER_EXPIRED_DATE of 0 hides the date line. Otherwise it shows either the unlimited
     * text or the expiry date as month-day-year.
     */
    private void updateCoinsView() {
        ((TextView) findViewById(R.id.coins_count)).setText(CoinExchanger.formatCoins("" + Preferences.getInt("COINS", 0)));
        if (Preferences.getLong("FAST_SERVER_EXPIRED_DATE", 0) == 0) {
            findViewById(R.id.exchange_date).setVisibility(View.GONE);
        } else {
            findViewById(R.id.exchange_date).setVisibility(View.VISIBLE);
            if (CoinExchanger.isUnlimited()) {
                ((TextView) findViewById(R.id.exchange_date)).setText(2131820674);
            } else {
                // The stored value is treated as epoch milliseconds and formatted in the device's
                // default time zone.
                Date expiryDate = new Date(Preferences.getLong("FAST_SERVER_EXPIRED_DATE", 0));
                SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yyyy");
                ((TextView) findViewById(R.id.exchange_date)).setText(String.format(getString(2131820675), sdf.format(expiryDate)));
            }
        }
    }

    /**
     * Grants 500 coins only if onUserEarnedReward ran before onRewardedAdClosed. rewardEarned is cleared first so
     * an earlier show cannot count.
     */
    private void showRewardedAd(RewardedAd ad) {
        rewardEarned = false;
        ad.show(this, new RewardedAdCallback() {

            @Override
            public void onRewardedAdClosed() {
                super.onRewardedAdClosed();
                // The app-wide rewardedAdShowing flag is set in onRewardedAdOpened and cleared here.
                BaseApplication.getInstance().rewardedAdShowing = false;
                if (rewardEarned) {
                    CoinExchanger.addCoins(500);
                    updateCoinsView();

                    // The dialog is built lazily, with the same setup as in showImageReward.
                    if (coinDialog == null) {
                        coinDialog = new CoinRewardDialog(CoinRewardActivity.this);
                        coinDialog.dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                dialogShowing = false;
                            }
                        });
                    }
                    // Cleared before showing, so this opening can accept the ready banner below or
                    // one that arrives later through the banner's onAdLoaded.
                    dialogShowing = false;
                    coinDialog.show(500, CoinRewardActivity.this);
                    if (adLoaded) {
                        dialogShowing = true;
                        coinDialog.showAd(adView);
                        loadBannerAd();
                    }
                } else {
                    // Closing the ad before onUserEarnedReward ran only shows a toast; no coins
                    // are added and no dialog opens.
                    Toast.makeText(CoinRewardActivity.this, 2131820951, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onRewardedAdOpened() {
                super.onRewardedAdOpened();
                BaseApplication.getInstance().rewardedAdShowing = true;
            }

            @Override
            public void onUserEarnedReward(@NonNull RewardItem item) {
                rewardEarned = true;
            }
        });
        // The video cooldown stamp is written as soon as show is requested, whether or not a
        // reward follows.
        Preferences.putLong("VIDEO_COOL_DOWN_BASE", System.currentTimeMillis());
    }

    /**
     * Grants 100 coins after an interstitial. It stamps the image cooldown first, then opens the
     * shared dialog and hands over the banner the same way the rewarded path does.
     */
    private void showImageReward() {
        Preferences.putLong("IMAGE_COOL_DOWN_BASE", System.currentTimeMillis());
        CoinExchanger.addCoins(100);
        updateCoinsView();
        if (coinDialog == null) {
            coinDialog = new CoinRewardDialog(CoinRewardActivity.this);
            coinDialog.dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    dialogShowing = false;
                }
            });
        }
        dialogShowing = false;
        coinDialog.show(100, CoinRewardActivity.this);
        if (adLoaded) {
            dialogShowing = true;
            coinDialog.showAd(adView);
            loadBannerAd();
        }
    }

    /**
     * Shows the cached interstitial when the user leaves, unless adShowing is already set. If the
     * cache has no ad, nothing is shown and the exit goes ahead.
     */
    private void showInterstitialAd() {
        if (!adShowing) {
            InterstitialAd ad = AdCache.getInstance().getInterstitialAd();
            if (ad != null) {
                adShowing = true;
                ad.show();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable
    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 grants the image reward whatever resultCode or data came back.
        if (requestCode == 1) {
            showImageReward();
        }
    }

    @Override
    public void onBackPressed() {
        // The same exit interstitial as the back button, shown before the activity finishes.
        showInterstitialAd();
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back) {
            showInterstitialAd();
            finish();
        } else if (v.getId() == R.id.server_tips || v.getId() == R.id.why) {
            startActivity(new Intent(CoinRewardActivity.this, MoreExchangeA.class));
        } else if (v.getId() == R.id.button1) {
            // The one-day item is marked used and hidden only when exchange returns true; on false
            // the screen is left as it was.
            if (CoinExchanger.exchange(500)) {
                Preferences.putBoolean("HAS_EXCHANGE_1_DAY", true);
                findViewById(R.id.button1).setVisibility(View.GONE);
                updateCoinsView();
            }
        } else if (v.getId() == R.id.button2) {
            if (CoinExchanger.exchange(2000)) {
                updateCoinsView();
            }
        } else if (v.getId() == R.id.button3) {
            if (rewardAdBusy) {
                return;
            }
            // If a rewarded ad is cached it is shown right away. If not, a new load is requested
            // and a toast is shown, and the user has to tap again once it is ready.
            RewardedAd ad = AdCache.getInstance().getRewardedAd();
            if (ad != null) {
                adShowing = true;
                showRewardedAd(ad);
            } else {
                RewardedAdManager.getInstance().load(null);
                Toast.makeText(CoinRewardActivity.this, 2131820752, Toast.LENGTH_LONG).show();
            }
        } else if (v.getId() == R.id.button4) {
            startActivity(new Intent(CoinRewardActivity.this, GCoinsWheelActivity.class));
        } else if (v.getId() == R.id.button5) {
            startActivity(new Intent(CoinRewardActivity.this, LuckyWheelActivity.class));
        } else if (v.getId() == R.id.button6) {
            if (interstitialShowing) {
                return;
            }
            InterstitialAd ad = AdCache.getInstance().getInterstitialAd();
            if (ad != null) {
                adShowing = true;
                ad.show();
                // The listener is attached after show() is called. The image reward is granted from its
                // onAdClosed callback.
                ad.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        showImageReward();
                    }
                });
            } else {
                InterstitialAdManager.getInstance().load(null);
                Toast.makeText(CoinRewardActivity.this, 2131820751, Toast.LENGTH_LONG).show();
            }
        } else if (v.getId() == R.id.button7) {
            startActivity(new Intent(CoinRewardActivity.this, GCoinsRedeemRuleActivity.class));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both ad managers start loading before the views are wired, so cached ads can be ready by
        // the time the buttons are tapped.
        setContentView(2131492908);
        InterstitialAdManager.getInstance().load(null);
        RewardedAdManager.getInstance().load(null);
        setupViews();
        updateExchangeViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The balance is read again because GCoinsWheelActivity, opened from here, writes the same
        // COINS preference.
        updateCoinsView();
    }
}
