/*
 * Shows the connected VPN server and a rough speed estimate, with ads around them. onCreate binds
 * views, which fills in the server info and starts runSpeedTest, then tries to show one
 * interstitial and one native ad. For each ad it takes the first ready one from a fixed order of
 * ad sources. runSpeedTest pings on a background thread and posts the result back through handler.
 * The result sets speedTestPassed, which decides whether the button tests again or opens
 * ServerListActivity. Back is ignored while the test's progress overlay is visible.
 */
package com.cyveria.vpn.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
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
import com.cyveria.vpn.ad.InterstitialAdManager;
import com.cyveria.vpn.ad.NativeAdLoader;
import com.cyveria.vpn.ad.NativeAdManager;
import com.cyveria.vpn.ad.SpeedTestInterstitialAd;
import com.cyveria.vpn.base.BaseActivity;
import com.cyveria.vpn.base.BaseApplication;

import app.config.Preferences;
import app.ads.AdViews;
import app.ads.FlagUtils;
import app.ads.NetUtils;
import app.ads.ServerRefresher;
import app.ads.VpnManager;

import core.net.speed.model.LatencyResult;

public class TestSpeedActivity extends BaseActivity implements View.OnClickListener {

    private CardView adCard;
    private Button reconnectButton;
    private TextView speedText;
    private AppCompatImageView flagImage;
    /**
     * Created while the activity is built on the main thread, so posts from the test thread run on
     * the UI thread.
     */
    private Handler handler = new Handler();
    /**
     * Result of the latest test; selects what the reconnect button does.
     */
    private boolean speedTestPassed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_speed);
        bindViews();
        showInterstitialAd();
        showResultAd();
    }

    /**
     * Checks the native-ad sources in priority order and shows at most one ad, only when the
     * preference is on.
     */
    private void showResultAd() {
        if (Preferences.getBoolean("TESTSPEED_RESULT_AD_ENABLE", true)) {
            if (NativeAdManager.getInstance().hasAd()) {
                showNativeAd(NativeAdManager.getInstance().takeAd());
            } else if (ConnectPageAdLoader.getInstance().getNativeAd() != null && !ConnectPageAdLoader.getInstance().loading) {
                showNativeAd(ConnectPageAdLoader.getInstance().getNativeAd());
                // The page loader's ad is used only when it is not still loading, and is released
                // once taken.
                ConnectPageAdLoader.getInstance().release();
            } else if (DisNativeAdLoader.getInstance().isReady()) {
                showNativeAd(DisNativeAdLoader.getInstance().takeNativeAd());
            } else if (NativeAdLoader.getInstance().isReady()) {
                UnifiedNativeAd ad = NativeAdLoader.getInstance().takeNativeAd();
                // A source reported as ready can still hand back null, so the ad is checked before
                // use.
                if (ad != null) {
                    showNativeAd(ad);
                }
            } else if (ConnectNativeAdManager.getInstance().isReady()) {
                UnifiedNativeAd ad = ConnectNativeAdManager.getInstance().takeNativeAd();
                if (ad != null) {
                    showNativeAd(ad);
                }
            }
        }
    }

    /**
     * The country flag is shown only when a drawable exists and the title differs from the
     * localized free_server name; otherwise the generic merged flag is used. This method then
     * starts the speed test.
     */
    private void setupServerInfo() {
        flagImage = findViewById(R.id.flag);
        Drawable flag = FlagUtils.getFlagDrawable(this, VpnManager.getInstance().getServerConfig().countryCode);
        if (flag != null) {
            if (!VpnManager.getInstance().getServerConfig().title.equals(BaseApplication.getInstance().getString(R.string.free_server))) {
                flagImage.setImageDrawable(flag);
            } else {
                flagImage.setImageDrawable(FlagUtils.getDrawable(this, R.drawable.flag_vpn_merge));
            }
        } else {
            flagImage.setImageDrawable(FlagUtils.getDrawable(this, R.drawable.flag_vpn_merge));
        }
        // An empty title leaves the name label as the layout defines it.
        if (!TextUtils.isEmpty(VpnManager.getInstance().getServerConfig().title)) {
            ((TextView) findViewById(R.id.name)).setText(VpnManager.getInstance().getServerConfig().title);
        }
        runSpeedTest();
    }

    /**
     * adCard is assigned here before onCreate calls showResultAd, which adds the ad to it.
     */
    private void bindViews() {
        reconnectButton = findViewById(R.id.reconnect);
        speedText = findViewById(R.id.speed_text);
        reconnectButton.setOnClickListener(this);
        findViewById(R.id.close).setOnClickListener(this);
        adCard = findViewById(R.id.card_ad);
        setupServerInfo();
    }

    /**
     * The ad view is inflated with the application context and no parent; a null ad leaves the
     * card hidden.
     */
    private void showNativeAd(UnifiedNativeAd unifiedNativeAd) {
        UnifiedNativeAdView adView = (UnifiedNativeAdView) LayoutInflater.from(BaseApplication.getInstance())
                .inflate(R.layout.view_test_speed_native_ad, null);
        if (unifiedNativeAd != null) {
            AdViews.populateNativeAdView(unifiedNativeAd, adView);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            adCard.addView(adView, layoutParams);
            adCard.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows at most one interstitial, taken from the first ready source; if none is ready, nothing
     * is shown.
     */
    private void showInterstitialAd() {
        if (Preferences.getBoolean("TESTSPEED_AD_ENABLE", true)) {
            if (SpeedTestInterstitialAd.getInstance().isAdReady()) {
                SpeedTestInterstitialAd.getInstance().takeAd().show();
                return;
            }
            if (ConnectInterstitialAdManager.getInstance().isReady()) {
                ConnectInterstitialAdManager.getInstance().takeAd().show();
                return;
            }
            if (DisInterstitialAdManager.getInstance().isReady()) {
                DisInterstitialAdManager.getInstance().takeAd().show();
                return;
            }
            if (InterstitialAdManager.getInstance().isAdReady()) {
                InterstitialAdManager.getInstance().takeAd().show();
                return;
            }
        }
    }

    /**
     * The progress overlay stays visible until the result is posted, and onBackPressed checks it
     * to block back.
     */
    private void runSpeedTest() {
        findViewById(R.id.progress_layout).setVisibility(View.VISIBLE);
        new Thread() {
            @Override
            public void run() {
                super.run();
                // The ping runs off the main thread, and the views are touched only inside the
                // posted Runnable.
                LatencyResult latencyResult = NetUtils.pingGoogle();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The test passes only if the result text contains "Success". Latency
                        // below 300 shows "500-800M", below 600 shows "300-500M", and anything
                        // else shows "100-300M"; for example 450 gives "300-500M" and exactly 600
                        // gives "100-300M".
                        if (!TextUtils.isEmpty(latencyResult.getResult()) && latencyResult.getResult().contains("Success")) {
                            speedTestPassed = true;
                            reconnectButton.setText(R.string.more_server);
                            String speedHtml;
                            if (latencyResult.getLatency() < 300) {
                                speedHtml = String.format(getString(R.string.speed), "500-800M");
                            } else if (latencyResult.getLatency() < 600) {
                                speedHtml = String.format(getString(R.string.speed), "300-500M");
                            } else {
                                speedHtml = String.format(getString(R.string.speed), "100-300M");
                            }
                            Spanned spannedResult;
                            // From Android N on, fromHtml takes an explicit mode; older versions
                            // use the one-argument form.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                spannedResult = Html.fromHtml(speedHtml, Html.FROM_HTML_MODE_LEGACY);
                            } else {
                                spannedResult = Html.fromHtml(speedHtml);
                            }
                            speedText.setText(spannedResult);
                        } else {
                            // On failure, a server refresh is started and the button switches to
                            // reconnect, which opens the server list.
                            ServerRefresher.getInstance().refresh(false);
                            speedTestPassed = false;
                            reconnectButton.setText(org.strongswan.android.R.string.reconnect);
                            speedText.setText(R.string.vpn_fail);
                        }
                        findViewById(R.id.progress_layout).setVisibility(View.GONE);
                    }
                });
            }
        }.start();
    }

    /**
     * After a passing test, the button shows another interstitial and runs the test again; after a
     * failure, it opens ServerListActivity and closes this screen.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.reconnect: {
                if (speedTestPassed) {
                    showInterstitialAd();
                    runSpeedTest();
                } else {
                    startActivity(new Intent(TestSpeedActivity.this, ServerListActivity.class));
                    finish();
                }
            }
            break;
            case R.id.close: {
                finish();
            }
            break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            // The toolbar's home arrow closes the screen.
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back works only after the test has finished and hidden its progress overlay.
        if (findViewById(R.id.progress_layout).getVisibility() == View.GONE) {
            super.onBackPressed();
        }
    }
}
