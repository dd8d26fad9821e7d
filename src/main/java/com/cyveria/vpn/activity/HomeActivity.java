/*
 * Runs the main VPN screen: the connect button, status text, timer, server name and flag, a
 * navigation drawer, and banner, interstitial, native, rewarded and app-open ads around connect
 * and disconnect. HomeActivity registers itself as VpnManager's callback and on the EventBus in
 * onCreate, and clears both in onDestroy; VpnManager then calls onPrepared, onConnected,
 * onStopped, onDisconnected and onConnectRequested as the tunnel changes. A tap on the connect
 * button calls prepareAndStart directly for non-VIP servers, or goes through connectWithAd for VIP
 * servers. There, connectAllowed decides whether onConnected runs the normal connect-ad flow or
 * first requires a rewarded ad. Ad managers are shared singletons that this class checks with
 * isReady, takes ads from and asks to preload. splashAdContainer is the single overlay for
 * hot-start ads from ReliveAdEvent, and adShowing and countdownRunning keep the back key from
 * hiding it while an ad is pending.
 */
package com.cyveria.vpn.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.cyveria.vpn.ad.AdLoadListener;
import com.cyveria.vpn.ad.AppOpenAdManager;
import com.cyveria.vpn.ad.ConnectInterstitialAdManager;
import com.cyveria.vpn.ad.ConnectNativeAdManager;
import com.cyveria.vpn.ad.ConnectPageAdLoader;
import com.cyveria.vpn.ad.DisInterstitialAdManager;
import com.cyveria.vpn.ad.DisNativeAdLoader;
import com.cyveria.vpn.ad.InterstitialAdManager;
import com.cyveria.vpn.ad.NativeAdLoader;
import com.cyveria.vpn.ad.NativeAdManager;
import com.cyveria.vpn.ad.RewardedAdManager;
import com.cyveria.vpn.ad.SpeedTestInterstitialAd;
import com.cyveria.vpn.adapter.IconTextAdapter;
import com.cyveria.vpn.base.BaseActivity;
import com.cyveria.vpn.base.BaseApplication;
import com.cyveria.vpn.view.ConnectButton;
import com.cyveria.vpn.view.ConnectingDialog;
import com.cyveria.vpn.view.DrawerItem;
import com.cyveria.vpn.view.RewardDialog;
import com.cyveria.vpn.view.ServerTipDialog;
import com.wang.avi.AVLoadingIndicatorView;

import app.ads.AdViews;
import app.ads.FlagUtils;
import app.ads.NetUtils;
import app.ads.ReliveAdEvent;
import app.ads.ScreenUtils;
import app.ads.ServerInfo;
import app.ads.VpnManager;
import app.config.AppProxyManager;
import app.config.Preferences;

import java.util.ArrayList;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.strongswan.android.R;

public class HomeActivity extends BaseActivity
        implements View.OnClickListener, VpnManager.VpnCallback {

    /**
     * Set in onDestroy and read by isDestroyed only on platform versions before API 17, where
     * Activity.isDestroyed is not available.
     */
    private boolean destroyed = false;
    private ConnectButton connectButton;
    private TextView statusText;
    private TextView serverNameText;
    private ImageView serverIconView;
    private Chronometer timer;
    private DrawerLayout drawerLayout;
    private ConnectingDialog connectingDialog;
    private RelativeLayout adContainer;
    private AdView bannerAdView;
    private RelativeLayout splashAdContainer;
    private RewardDialog rewardDialog;
    private ServerTipDialog serverTipDialog;
    /**
     * True from the moment createCountdownTask builds its runnable until that countdown reaches
     * zero; while it is true, the back key cannot hide splashAdContainer.
     */
    private boolean countdownRunning = false;
    /**
     * Set false by connectWithAd when a VIP server has no rewarded ad ready, and set back to true
     * by the next connectWithAd or by an earned reward; onPrepared and onConnected read it to
     * choose between the normal connect flow and the rewarded flow.
     */
    private boolean connectAllowed = true;
    /**
     * Cleared before each rewarded ad is shown and set by onUserEarnedReward; onRewardedAdClosed
     * reads it to decide whether the connection is kept or stopped.
     */
    private boolean rewardEarned = false;
    /**
     * True while a splash-layer ad is scheduled but has not yet opened or been placed; onKeyDown
     * refuses to hide splashAdContainer while it is set.
     */
    private boolean adShowing = false;

    /**
     * Anchored adaptive banners take their width in dp, so the pixel width is divided by the
     * density; for example 1080 px at density 2.625 gives (int) 411.43 = 411 dp.
     */
    private AdSize getBannerAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Reports whether any of the four interstitial sources holds a loaded ad, checking them in
     * order and stopping at the first ready one. The rewarded-ad close handler uses it to choose
     * between opening the result screen at once and adding a pause and a loading overlay first.
     */
    private boolean hasReadyAd() {
        if (ConnectInterstitialAdManager.getInstance().isReady()) {
            return true;
        }
        if (DisInterstitialAdManager.getInstance().isReady()) {
            return true;
        }
        if (SpeedTestInterstitialAd.getInstance().isAdReady()) {
            return true;
        }
        if (InterstitialAdManager.getInstance().isAdReady()) {
            return true;
        }
        return false;
    }

    /**
     * Creates the dialog on first use and reuses the same instance for later taps on a connected
     * button.
     */
    private ConnectingDialog getConnectingDialog() {
        if (connectingDialog == null) {
            connectingDialog = new ConnectingDialog(this);
        }
        return connectingDialog;
    }

    /**
     * Must run after initViews, because onConnected(false) and updateServerInfo write to the views
     * found there. If the app opens with a tunnel already up, onConnected(false) restores the
     * connected look without the connect-time ads.
     */
    private void initServices() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AppProxyManager.getInstance(this);
        }

        initDrawerMenu();
        if (VpnManager.getInstance().isConnected()) {
            onConnected(false);
        }

        updateServerInfo();
    }

    private void loadBannerAd() {
        // A new AdView is built on every call, including from onConnected(true). The listener
        // clears the container first, so only the latest banner is shown.
        if (Preferences.getBoolean("home_enable", true)) {
            // Both the home_enable preference and AdViews.shouldShowAd must allow ads; otherwise
            // bannerAdView keeps any earlier instance or stays null, and onPause and onResume
            // check for that.
            if (AdViews.shouldShowAd()) {
                bannerAdView = new AdView(this);
                bannerAdView.setAdUnitId(Preferences.getHomeAdId());
                AdRequest adRequest = new AdRequest.Builder().build();
                bannerAdView.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        adContainer.removeAllViews();
                        adContainer.addView(bannerAdView);
                    }
                });

                // The Mobile Ads SDK needs the ad size and unit id set on an AdView before loadAd
                // is called, so this order must be kept.
                AdSize adSize = getBannerAdSize();
                bannerAdView.setAdSize(adSize);
                bannerAdView.loadAd(adRequest);
            }
        }
    }

    /**
     * Looks up the views and wires their listeners. The banner request starts before the rest of
     * the setup and adds itself to adContainer once it loads.
     */
    private void initViews() {
        adContainer = findViewById(R.id.ad_container);
        loadBannerAd();

        splashAdContainer = findViewById(R.id.splash_ad_layout);

        findViewById(R.id.enter_server_list).setOnClickListener(this);
        serverNameText = findViewById(R.id.server_name);
        serverIconView = findViewById(R.id.server_icon);

        statusText = findViewById(R.id.server_ping);
        timer = findViewById(R.id.server_timer);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        drawerLayout = findViewById(R.id.drawer_layout);
        // The toggle's open and close overrides only call the superclass. syncState draws the
        // drawer indicator, and the custom menu icon set after it replaces that icon.
        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(
                this, drawerLayout, toolbar,
                R.string.navigation_drawer_open, R.string.vpn_disconnect) {
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
            }

            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }
        };
        drawerToggle.syncState();
        toolbar.setNavigationIcon(R.drawable.menu_icon);

        connectButton = findViewById(R.id.connect_button);
        connectButton.setOnClickListener(this);

        // The button is made square, with a side of 58/90 of the screen width; for example 1080 px
        // gives 1080 * 58 / 90 = 696 px. Multiplying before dividing keeps integer precision.
        RelativeLayout.LayoutParams buttonLayout =
                (RelativeLayout.LayoutParams) connectButton.getLayoutParams();
        buttonLayout.height = buttonLayout.width =
                ScreenUtils.getScreenWidth(this) * 58 / 90;
        connectButton.setLayoutParams(buttonLayout);
    }

    /**
     * Called on each switch to the connected look. The chronometer base is reset to now, so the
     * elapsed time counts from this call, not from when the tunnel came up.
     */
    private void showConnectedState() {
        connectButton.showConnected();
        statusText.setTextColor(Color.parseColor("#3EA352"));
        statusText.setText(getString(R.string.connected));
        timer.setBase(SystemClock.elapsedRealtime());
        long minutes = (SystemClock.elapsedRealtime() - timer.getBase()) / 1000 / 60;
        timer.setFormat("0" + String.valueOf(minutes) + ":%s");
        timer.start();
    }

    /**
     * Builds the drawer entries by pairing each icon in R.array.drawer_icons with the title at the
     * same index, so the titles array must be at least as long as the icons array. Below Lollipop
     * the first entry is removed, which shifts every later position; clicks therefore dispatch on
     * the icon id rather than on the position.
     */
    private void initDrawerMenu() {
        final IconTextAdapter adapter = new IconTextAdapter(this);
        final ArrayList<DrawerItem> items = new ArrayList<>();
        ListView listView = findViewById(R.id.drawer_view);

        // A TypedArray must be recycled after use, so the ids are copied into iconIds first and
        // the array is released before the items are built.
        TypedArray icons = getResources().obtainTypedArray(R.array.drawer_icons);
        final int[] iconIds = new int[icons.length()];
        for (int i = 0; i < icons.length(); i++) {
            iconIds[i] = icons.getResourceId(i, 0);
        }
        icons.recycle();
        String [] titles = getResources().getStringArray(R.array.drawer_titles);
        for (int i = 0; i < iconIds.length; i++) {
            items.add(new DrawerItem(iconIds[i], titles[i]));
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            items.remove(0);
        }
        adapter.setItems(items);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                drawerLayout.closeDrawers();
                if (position >= items.size()) {
                    return;
                }

                // items are identified by their icon resource id
                switch (items.get(position).getIconRes()) {
                    // Each case is a literal resource id. An item whose id matches no case does
                    // nothing beyond closing the drawer.
                    case 2131230822:
                        Intent aboutIntent = new Intent(HomeActivity.this, AboutActivity.class);
                        startActivity(aboutIntent);
                        break;
                    case 2131231076:
                        Intent appIntent = new Intent(HomeActivity.this, AppUsingVpnActivity.class);
                        startActivity(appIntent);
                        break;
                    case 2131230891:
                        NetUtils.openFacebook(HomeActivity.this);
                        break;
                    case 2131231073:
                        NetUtils.shareApp(HomeActivity.this);
                        break;
                    case 2131231062:
                        NetUtils.rateApp();
                        break;
                    case 2131231065:
                        NetUtils.openFeedback();
                        break;
                    case 2131231071:
                        NetUtils.openFaq();
                        break;
                }
            }
        });
    }

    /**
     * Shows the overlay at once, fades it in over 400 ms, and shows the interstitial one second
     * later; a null ad just hides the overlay. adShowing stays true from this call until the ad
     * reports that it opened, so during the delay the back key cannot remove the overlay.
     */
    private void showInterstitialAd(
            final InterstitialAd ad, final RelativeLayout container) {
        if (ad == null) {
            splashAdContainer.setVisibility(View.GONE);
            return;
        }
        adShowing = true;
        splashAdContainer.setVisibility(View.VISIBLE);
        splashAdContainer.animate()
                .alpha(1f)
                .setDuration(400)
                .start();
        splashAdContainer.postDelayed(new Runnable() {
            @Override
            public void run() {
                ad.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        splashAdContainer.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAdOpened() {
                        super.onAdOpened();
                        // After the ad opens, the overlay is hidden with a 200 ms delay;
                        // onAdClosed hides it as well, so either event removes it.
                        splashAdContainer.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                splashAdContainer.setVisibility(View.GONE);
                            }
                        }, 200);
                        adShowing = false;
                    }
                });
                ad.show();
            }
        }, 1000);
    }

    /**
     * Shows a native ad inside the splash overlay. It uses the same 400 ms fade and 1 s delay as
     * interstitials, then builds and fills a new native ad view, adds it, and wires its close
     * button to hide the overlay. A null ad or a missing container only hides the overlay.
     */
    private void showNativeAd(final UnifiedNativeAd unifiedNativeAd) {
        // View.findViewById also matches the view's own id, so with this id the lookup returns
        // splashAdContainer itself.
        final RelativeLayout container =
                splashAdContainer.findViewById(R.id.splash_ad_layout);
        if (container == null) {
            splashAdContainer.setVisibility(View.GONE);
            return;
        }
        if (unifiedNativeAd == null) {
            splashAdContainer.setVisibility(View.GONE);
            return;
        }
        adShowing = true;
        splashAdContainer.setVisibility(View.VISIBLE);
        splashAdContainer.animate()
                .alpha(1f)
                .setDuration(400)
                .start();
        splashAdContainer.postDelayed(new Runnable() {
            @Override
            public void run() {

                UnifiedNativeAdView nativeAdView = AdViews.createNativeAdView();
                AdViews.populateNativeAdView(unifiedNativeAd, nativeAdView);

                container.addView(nativeAdView,
                        new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.MATCH_PARENT,
                                RelativeLayout.LayoutParams.MATCH_PARENT));
                container.setVisibility(View.VISIBLE);
                container.animate()
                        .alpha(1f)
                        .setDuration(400)
                        .start();
                TextView close = nativeAdView.findViewById(R.id.ad_close);
                close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        splashAdContainer.setVisibility(View.GONE);
                    }
                });

                // With SPLASH_NATIVE_AD_SHOW_TIMER on, the close button stays disabled until the
                // countdown from createCountdownTask finishes.
                if (Preferences.getBoolean(
                        "SPLASH_NATIVE_AD_SHOW_TIMER", false)) {
                    close.setEnabled(false);
                    close.post(createCountdownTask(close));
                }

                // adShowing is cleared once the ad view is in place; from then on only
                // countdownRunning can block the back key.
                adShowing = false;
            }
        }, 1000);
    }

    /**
     * Hides the VIP loading overlay, then shows the ad taken from RewardedAdManager. The showInAd
     * value reaches ConnectResultActivity only on the branch where no interstitial is ready; the
     * delayed branch passes true.
     */
    private void showRewardAd(final boolean showInAd) {
        findViewById(R.id.connect_bg).setVisibility(View.INVISIBLE);
        ((AVLoadingIndicatorView)findViewById(R.id.load)).hide();
        rewardEarned = false;
        RewardedAdCallback adCallback = new RewardedAdCallback() {
            @Override
            public void onRewardedAdClosed() {
                super.onRewardedAdClosed();
                BaseApplication.getInstance().rewardedAdShowing = false;
                // Without a reward, the tunnel is stopped and a toast is shown. With a reward, a
                // connected tunnel goes on to the result screen, and a tunnel not yet up is
                // started with connectAllowed set, so the following onConnected(true) takes the
                // normal connect-ad path.
                if (rewardEarned) {
                    if (VpnManager.getInstance().isConnected()) {

                        if (!hasReadyAd()) {
                            openConnectResult(showInAd);
                        } else {
                            // connectAllowed is set before onPrepared, so onPrepared shows the
                            // connecting state even though the tunnel is already up; the connected
                            // state follows later in openConnectResult.
                            connectAllowed = true;
                            onPrepared();
                            // The pause before the overlay is 1, 2 or 3 seconds: nextInt(3) yields
                            // 0 to 2, plus one, times 1000 ms. The overlay then stays for 2 s
                            // before the result screen opens.
                            drawerLayout.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    findViewById(R.id.connect_bg).setVisibility(View.VISIBLE);
                                    ((AVLoadingIndicatorView)findViewById(R.id.load)).show();
                                    splashAdContainer.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            findViewById(R.id.connect_bg).setVisibility(View.GONE);
                                            ((AVLoadingIndicatorView)findViewById(R.id.load)).hide();
                                            openConnectResult(true);
                                        }
                                    }, 2000);
                                }
                            }, (new Random().nextInt(3) + 1) * 1000);
                        }
                    } else {
                        connectAllowed = true;
                        VpnManager.getInstance().prepareAndStart(HomeActivity.this);
                    }
                } else {
                    VpnManager.getInstance().stopVpn(false);
                    Toast.makeText(HomeActivity.this,
                            R.string.vip_reward_failed_tips, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onRewardedAdOpened() {
                super.onRewardedAdOpened();
                BaseApplication.getInstance().rewardedAdShowing = true;
            }

            @Override
            public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                rewardEarned = true;
            }
        };
        RewardedAd rewardedAd = RewardedAdManager.getInstance().takeAd();
        rewardedAd.show(this, adCallback);
    }

    /**
     * Starts ConnectResultActivity with showInAd as an extra and switches this screen to the
     * connected look in the same call.
     */
    private void openConnectResult(boolean showInAd) {
        Intent connectIntent = new Intent(HomeActivity.this, ConnectResultActivity.class);
        connectIntent.putExtra("showInAd", showInAd);
        startActivity(connectIntent);
        showConnectedState();
    }

    /**
     * Falls back to the super-fast title and flag when no server is configured. A server whose
     * title equals the super_fast_title string gets the dedicated flag instead of a country flag.
     */
    private void updateServerInfo() {
        ServerInfo info = VpnManager.getInstance().getServerConfig();
        if (info != null) {
            Drawable flag;
            if (info.title.equals(getString(R.string.super_fast_title))) {
                info.title = getString(R.string.super_fast_title);
                flag = FlagUtils.getDrawable(getApplicationContext(),
                        R.drawable.flag_super_fast);
            } else {
                flag = FlagUtils.getFlagDrawable(getApplicationContext(), info.countryCode);
            }
            serverNameText.setText(info.title);
            serverIconView.setImageDrawable(flag);
        } else {
            Drawable flag = FlagUtils.getDrawable(getApplicationContext(),
                    R.drawable.flag_super_fast);
            serverNameText.setText(getString(R.string.super_fast_title));
            serverIconView.setImageDrawable(flag);
        }
    }

    /**
     * The post-disconnect flow runs only when normal is true; otherwise only the button, the
     * status text and the timer are reset.
     */
    @Override
    public void onStopped(boolean normal) {
        connectButton.showDisconnected();
        statusText.setText(getString(R.string.status_connected));
        timer.stop();
        if (normal) {
            if (Preferences.getBoolean("disconnected_enable", true)) {
                // DisconActivity can open only when SPLASH_AD_STEP_CURRENT is not a multiple of
                // DISCON_AD_STEP. With step 3, counter 4 gives 1 and the flow runs, while counter
                // 3 gives 0 and the counter is reset to 1 instead; both defaults give 1 % 3 = 1. A
                // stored DISCON_AD_STEP of 0 makes the modulo throw ArithmeticException.
                if (Preferences.getInt("SPLASH_AD_STEP_CURRENT", 1) % Preferences.getInt("DISCON_AD_STEP", 3)  != 0) {
                    boolean success = true;
                    // If DisNativeAdLoader or DisInterstitialAdManager is ready, success stays
                    // true and no ad is taken here. Otherwise one native ad is taken from
                    // ConnectNativeAdManager, from NativeAdLoader, or released from
                    // ConnectPageAdLoader, in that order. The taken ad is checked only for null,
                    // and when no source yields one the screen is skipped.
                    if (!DisNativeAdLoader.getInstance().isReady() &&
                            !DisInterstitialAdManager.getInstance().isReady()) {
                        if (ConnectNativeAdManager.getInstance().isReady()) {
                            if (ConnectNativeAdManager.getInstance().takeNativeAd() == null) {
                                success = false;
                            }
                        } else if (ConnectPageAdLoader.getInstance().getNativeAd() == null || ConnectPageAdLoader.getInstance().loading){
                            if (NativeAdLoader.getInstance().isReady()) {
                                if (NativeAdLoader.getInstance().takeNativeAd() == null) {
                                    success = false;
                                }
                            } else {
                                success = false;
                            }
                        } else {
                            if (ConnectPageAdLoader.getInstance().getNativeAd() != null) {
                                ConnectPageAdLoader.getInstance().release();
                            } else {
                                success = false;
                            }

                        }
                    }

                    if (success) {
                        Intent disIntent = new Intent(HomeActivity.this, DisconActivity.class);
                        // The chronometer's displayed text is passed as the session duration;
                        // timer.stop above halts it but leaves the text in place.
                        disIntent.putExtra("duration", timer.getText());
                        startActivity(disIntent);
                    }
                } else if(Preferences.getInt("SPLASH_AD_STEP_CURRENT", 1) % Preferences.getInt("DISCON_AD_STEP", 3)  == 0) {

                    Preferences.putInt("SPLASH_AD_STEP_CURRENT", 1);
                }
            }
        }
    }

    @Override
    public void onDisconnected() {
        // The loading overlay of a VIP connect goes with the failed tunnel.
        findViewById(R.id.connect_bg).setVisibility(View.INVISIBLE);
        ((AVLoadingIndicatorView)findViewById(R.id.load)).hide();
        connectButton.showDisconnected();
        statusText.setText(getString(R.string.retry));
        timer.stop();
    }

    /**
     * With connectAllowed false, during a VIP connect that is waiting for a rewarded ad, the
     * button and status text are left unchanged and only the timer stops, so the loading overlay
     * from connectWithAd stays the visible state.
     */
    @Override
    public void onPrepared() {
        if (connectAllowed) {
            connectButton.showConnecting();
            statusText.setText(getString(R.string.status_connecting));
            timer.stop();
        } else {
            timer.stop();
        }
    }

    @Override
    public boolean isDestroyed() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return super.isDestroyed();
        } else {
            return destroyed;
        }
    }

    /**
     * The server tip dialog replaces connecting only when in_china has been stored as false and
     * NetUtils.isTestMode holds, since in_china defaults to true. Otherwise connectWithAd and a
     * server info refresh run 200 ms later through the overlay view's message queue.
     */
    @Override
    public void onConnectRequested() {
        if (!Preferences.getBoolean("in_china", true) && NetUtils.isTestMode()) {
            splashAdContainer.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (serverTipDialog == null) {
                        serverTipDialog = new ServerTipDialog(HomeActivity.this);
                    }
                    if (!serverTipDialog.isShowing()) {
                        serverTipDialog.show();
                    }
                }
            }, 300);
        } else {
            splashAdContainer.postDelayed(new Runnable() {
                @Override
                public void run() {
                    connectWithAd();
                    updateServerInfo();
                }
            }, 200);
        }
    }

    /**
     * Builds a runnable that counts down once per second on skipTimeV and then enables it.
     * countdownRunning is set when the runnable is created, not when it first runs. For example, a
     * skip time of 3 shows 3, 2 and 1 one second apart, and the fourth run shows the plain skip
     * text and enables the view; a skip time of 0 or less enables it on the first run.
     */
    private Runnable createCountdownTask(final TextView skipTimeV) {
        countdownRunning = true;
        return new Runnable() {
            int current = Preferences.getSkipAdTime();

            @SuppressLint("StringFormatMatches")
            @Override
            public void run() {
                if (current > 0) {
                    String skipTime =
                            String.format(BaseApplication
                                    .getInstance().getString(R.string.skip_with_time), current);
                    skipTimeV.setText(skipTime);
                    skipTimeV.postDelayed(this, 1000);
                } else {
                    countdownRunning = false;
                    // removeCallbacks drops any pending copy of this runnable, and this branch
                    // posts nothing, so the countdown stops here.
                    skipTimeV.removeCallbacks(this);
                    skipTimeV.setText(
                            BaseApplication.getInstance().getString(R.string.skip));
                    skipTimeV.setEnabled(true);
                }
                current--;
            }
        };
    }
    @Override
    public void onConnected(boolean justConnected) {
        // justConnected true: reload the banner, then run the connected-ad flow or the rewarded flow
        // depending on connectAllowed. false: only show the connected state. The preloads at the
        // end run in every case.
        if (justConnected) {
            loadBannerAd();
            if (connectAllowed) {
                // Connected ads need CONNECTED_ENABLE and shouldShowAd; without them the result
                // screen opens at once. Type 1 uses ConnectNativeAdManager and any other type uses
                // ConnectInterstitialAdManager. In both, a ready ad gives a 2 s loading overlay
                // before the result screen, a missing ad is loaded first, and a failed load opens
                // the result screen directly.
                if (Preferences.getBoolean("CONNECTED_ENABLE", false) &&
                        AdViews.shouldShowAd()) {

                    if (Preferences.getConnectedAdType() == 1) {


                        if (ConnectNativeAdManager.getInstance().isReady()) {
                            findViewById(R.id.connect_bg).setVisibility(View.VISIBLE);
                            ((AVLoadingIndicatorView)findViewById(R.id.load)).show();
                            splashAdContainer.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    findViewById(R.id.connect_bg).setVisibility(View.GONE);
                                    ((AVLoadingIndicatorView)findViewById(R.id.load)).hide();
                                    openConnectResult(true);
                                }
                            }, 2000);
                        } else {
                            ConnectNativeAdManager.getInstance().load(new AdLoadListener() {
                                @Override
                                public void onAdFailed() {
                                    openConnectResult(true);
                                }

                                @Override
                                public void onAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                                    findViewById(R.id.connect_bg).setVisibility(View.VISIBLE);
                                    ((AVLoadingIndicatorView)findViewById(R.id.load)).show();
                                    splashAdContainer.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            findViewById(R.id.connect_bg).setVisibility(View.GONE);
                                            ((AVLoadingIndicatorView)findViewById(R.id.load)).hide();
                                            openConnectResult(true);
                                        }
                                    }, 2000);
                                }
                            });
                        }
                    } else {
                        if (ConnectInterstitialAdManager.getInstance().isReady()) {
                            findViewById(R.id.connect_bg).setVisibility(View.VISIBLE);
                            ((AVLoadingIndicatorView)findViewById(R.id.load)).show();
                            splashAdContainer.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    findViewById(R.id.connect_bg).setVisibility(View.GONE);
                                    ((AVLoadingIndicatorView)findViewById(R.id.load)).hide();
                                    openConnectResult(true);
                                }
                            }, 2000);
                        } else {

                            ConnectInterstitialAdManager.getInstance().load(new AdLoadListener() {
                                @Override
                                public void onAdFailed() {
                                    openConnectResult(true);
                                }

                                @Override
                                public void onAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                                    findViewById(R.id.connect_bg).setVisibility(View.VISIBLE);
                                    ((AVLoadingIndicatorView)findViewById(R.id.load)).show();
                                    splashAdContainer.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            findViewById(R.id.connect_bg).setVisibility(View.GONE);
                                            ((AVLoadingIndicatorView)findViewById(R.id.load)).hide();
                                            openConnectResult(true);
                                        }
                                    }, 2000);
                                }
                            });
                        }
                    }
                } else {
                    openConnectResult(true);
                }
            } else {
                // Rewarded path for a VIP connection: the tunnel is already up and the reward
                // decides whether it stays. A ready rewarded ad is shown now; otherwise the
                // rewarded ad is loaded first.
                if (RewardedAdManager.getInstance().isAdReady()) {
                    showRewardAd(false);
                } else {
                    // This interstitial is one of the sources hasReadyAd checks when the rewarded
                    // ad closes.
                    if (!ConnectInterstitialAdManager.getInstance().isReady()) {
                        ConnectInterstitialAdManager.getInstance().load(null);
                    }
                    RewardedAdManager.getInstance().load(new AdLoadListener() {
                        @Override
                        public void onAdFailed() {
                            findViewById(R.id.connect_bg).setVisibility(View.INVISIBLE);
                            ((AVLoadingIndicatorView)findViewById(R.id.load)).hide();
                            VpnManager.getInstance().stopVpn(false);
                            Toast.makeText(HomeActivity.this,
                                    R.string.vip_ad_loading_failed, Toast.LENGTH_LONG).show();
                        }

                        @Override
                        public void onAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                            // The rewarded ad is shown only while the app is in the foreground; if
                            // it loads in the background, the connection is stopped instead of
                            // waiting.
                            if (BaseApplication.getInstance().activityCallbacks
                                    .inForeground) {
                                showRewardAd(false);
                            } else {
                                findViewById(R.id.connect_bg).setVisibility(View.INVISIBLE);
                                ((AVLoadingIndicatorView)findViewById(R.id.load)).hide();
                                VpnManager.getInstance().stopVpn(false);
                            }
                        }
                    });
                }
            }
        } else {
            showConnectedState();
        }

        // The connect page ad is requested only when ConnectPageAdLoader holds none, while the two
        // speed-test loads are requested whenever their flags and shouldShowAd allow.
        if (Preferences.getBoolean("con_page_enable", false) &&
                AdViews.shouldShowAd() &&
                ConnectPageAdLoader.getInstance().getNativeAd() == null) {
            ConnectPageAdLoader.getInstance().load(null);
        }

        if (Preferences.getBoolean("TESTSPEED_AD_ENABLE", false) && AdViews.shouldShowAd()) {
            SpeedTestInterstitialAd.getInstance().load(null);
        }

        if (Preferences.getBoolean("TESTSPEED_RESULT_AD_ENABLE", false) && AdViews.shouldShowAd()) {
            NativeAdManager.getInstance().load(null);
        }
    }

    /**
     * Only request code 1002 is handled here. On RESULT_OK the VPN starts; on any other result the
     * VIP loading overlay is hidden, since onKeyDown blocks back while it is visible. All other
     * codes go to the superclass.
     */
    @Override
    protected void onActivityResult(int request, int result, Intent data) {
        if (request == 1002) {
            if (result == RESULT_OK) {
                VpnManager.getInstance().startVpn();
            } else {
                findViewById(R.id.connect_bg).setVisibility(View.INVISIBLE);
                ((AVLoadingIndicatorView)findViewById(R.id.load)).hide();
            }
        } else {
            super.onActivityResult(request, result, data);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.connect_button:
                // Taps are ignored while VpnManager reports a connection in progress. When
                // connected, a tap opens the connecting dialog instead of acting directly.
                if (!VpnManager.getInstance().isConnecting()) {
                    if (VpnManager.getInstance().isConnected()) {
                        getConnectingDialog().show();
                    } else {
                        // The same test-mode gate as in onConnectRequested, applied without the
                        // delay.
                        if (!Preferences.getBoolean("in_china", true) && NetUtils.isTestMode()) {
                            if (serverTipDialog == null) {
                                serverTipDialog = new ServerTipDialog(this);
                            }
                            if (!serverTipDialog.isShowing()) {
                                serverTipDialog.show();
                            }
                            return;
                        }

                        ServerInfo info = VpnManager.getInstance().getServerConfig();
                        if (info != null) {
                            // VIP servers go through connectWithAd. Until REWARD_NOTE is stored as
                            // true, the reward dialog appears first and its dismissal starts the
                            // connect.
                            if (info.vip) {
                                if (!Preferences.getBoolean("REWARD_NOTE", false)) {
                                    if (rewardDialog == null) {
                                        rewardDialog = new RewardDialog(this);
                                    }
                                    rewardDialog.dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                        @Override
                                        public void onDismiss(DialogInterface dialogInterface) {
                                            connectWithAd();
                                        }
                                    });
                                    rewardDialog.show();
                                } else {
                                    connectWithAd();
                                }
                            } else {
                                VpnManager.getInstance().prepareAndStart(this);
                            }
                        } else {
                            Toast.makeText(this, getString(R.string.no_server_tip),
                                    Toast.LENGTH_SHORT).show();
                            Intent listIntent =
                                    new Intent(HomeActivity.this, ServerListActivity.class);
                            startActivity(listIntent);
                        }
                    }
                }
                break;
            case R.id.enter_server_list:
                Intent serverListIntent = new Intent(this, ServerListActivity.class);
                startActivity(serverListIntent);
                break;
        }
    }

    /**
     * connectAllowed is reset to true on each call, so a non-VIP connect, or a VIP connect with a
     * ready rewarded ad, uses the normal flow. With a ready rewarded ad, the ad is shown before
     * any tunnel exists, and onRewardedAdClosed calls prepareAndStart only if the reward was
     * earned.
     */
    private void connectWithAd() {
        connectAllowed = true;
        if (VpnManager.getInstance().getServerConfig() != null &&
                VpnManager.getInstance().getServerConfig().vip) {
            if (RewardedAdManager.getInstance().isAdReady()) {
                showRewardAd(true);
            } else {
                findViewById(R.id.connect_bg).setVisibility(View.VISIBLE);
                ((AVLoadingIndicatorView)findViewById(R.id.load)).show();
                // With the flag false, onPrepared() skips the connecting UI and onConnected(true)
                // takes the rewarded-ad path. If that ad fails to load, or loads while the app is
                // in the background, the VPN is stopped again.
                connectAllowed = false;
                VpnManager.getInstance().prepareAndStart(this);
            }
        } else {
            VpnManager.getInstance().prepareAndStart(this);
        }
    }

    /**
     * initViews must run before initServices, because initServices may call onConnected(false),
     * which uses the views. AppOpenAdManager is given this activity, and one hot-start format is
     * preloaded according to getAdOpenTypeHotstart: 0 native, 1 interstitial, any other value an
     * app-open ad.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        EventBus.getDefault().register(this);
        VpnManager.getInstance().setListener(this);
        initViews();
        initServices();

        AppOpenAdManager.getInstance().activity = this;
        if (Preferences.getBoolean("RELIVE_ENABLE", false) && AdViews.shouldShowAd()) {
            if (Preferences.getAdOpenTypeHotstart() == 0) {
                NativeAdLoader.getInstance().load(null);
            } else if (Preferences.getAdOpenTypeHotstart() == 1) {
                InterstitialAdManager.getInstance().load(null);
            } else {
                AppOpenAdManager.getInstance().load();
            }
        }
    }

    /**
     * Removes the references that VpnManager, AppOpenAdManager and the EventBus held to this
     * activity, so their callbacks stop reaching it through these routes after destruction.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroyed = true;
        EventBus.getDefault().unregister(this);
        VpnManager.getInstance().setListener(null);
        AppOpenAdManager.getInstance().activity = null;
    }

    /**
     * The back key is consumed in every case. It is blocked during the VIP loading overlay. With
     * the splash overlay up, it hides the overlay only if isAdCanBack allows and no countdown or
     * pending ad remains. Otherwise it closes an open drawer or moves the task to the background,
     * so the activity is not finished.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (findViewById(R.id.connect_bg).getVisibility() == View.VISIBLE) {
                return true;
            }
            if (splashAdContainer != null && splashAdContainer.getVisibility() == View.VISIBLE) {
                if (Preferences.isAdCanBack() && !countdownRunning && !adShowing) {
                    splashAdContainer.setVisibility(View.GONE);
                }
                return true;
            } else {
                if (drawerLayout.isDrawerOpen(Gravity.START)) {
                    drawerLayout.closeDrawer(Gravity.START);
                    return true;
                }
                moveTaskToBack(false);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The banner pause here and the resume in onResume are skipped when home_enable is off or no
     * banner was created.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (Preferences.getBoolean("home_enable", true)) {
            if (bannerAdView != null) {
                bannerAdView.pause();
            }
        }
    }

    /**
     * Handles a ReliveAdEvent on the main thread by showing a hot-start ad in splashAdContainer.
     * getAdOpenTypeHotstart picks the format: 2 app-open, 1 interstitial, anything else native.
     * Each branch then requests the next ad of its own format when shouldShowAd allows.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReliveAdShow(ReliveAdEvent event) {
        if (Preferences.getAdOpenTypeHotstart() == 2) {
            // The listener is replaced on each event. adShowing is set just before show and
            // cleared in onShown, when the welcome layout fills the overlay.
            AppOpenAdManager.getInstance().listener = new AppOpenAdManager.AppOpenAdListener() {
                @Override
                public void onLoaded() {

                }

                @Override
                public void onShown() {
                    splashAdContainer.removeAllViews();
                    View v = LayoutInflater.from(HomeActivity.this).inflate(R.layout.welcome, null);
                    splashAdContainer.addView(
                            v,
                            RelativeLayout.LayoutParams.MATCH_PARENT,
                            RelativeLayout.LayoutParams.MATCH_PARENT);
                    splashAdContainer.setVisibility(View.VISIBLE);
                    adShowing = false;
                }

                @Override
                public void onDismissed() {
                    splashAdContainer.setVisibility(View.GONE);
                }

                @Override
                public void onLoadFailed() {

                }
            };
            // show is called only when isShowable holds; a fresh load follows either way, subject
            // to shouldShowAd.
            if (AppOpenAdManager.getInstance().isShowable()) {
                adShowing = true;
                AppOpenAdManager.getInstance().show();
            }
            if (AdViews.shouldShowAd()) {
                AppOpenAdManager.getInstance().load();
            }
        } else if (Preferences.getAdOpenTypeHotstart() == 1) {
            // The welcome layout with its loading indicator fills the overlay first. Sources are
            // tried in the order InterstitialAdManager, DisInterstitialAdManager,
            // ConnectInterstitialAdManager, and only the first ready one is taken. If none is
            // ready, showInterstitialAd is not called and the overlay's visibility is left
            // unchanged.
            splashAdContainer.removeAllViews();
            View v = LayoutInflater.from(HomeActivity.this).inflate(R.layout.welcome, null);
            splashAdContainer.addView(
                    v,
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            AVLoadingIndicatorView loadingIndicatorView =
                    splashAdContainer.findViewById(R.id.load);
            loadingIndicatorView.show();

            if (InterstitialAdManager.getInstance().isAdReady()) {
                showInterstitialAd(
                        InterstitialAdManager.getInstance().takeAd(),
                        splashAdContainer);
            } else if (DisInterstitialAdManager.getInstance().isReady()) {
                showInterstitialAd(
                        DisInterstitialAdManager.getInstance().takeAd(),
                        splashAdContainer);
            } else if (ConnectInterstitialAdManager.getInstance().isReady()) {
                showInterstitialAd(
                        ConnectInterstitialAdManager.getInstance().takeAd(),
                        splashAdContainer);
            }
            if (AdViews.shouldShowAd()) {
                InterstitialAdManager.getInstance().load(null);
            }
        } else {

            splashAdContainer.removeAllViews();
            View v = LayoutInflater.from(HomeActivity.this).inflate(R.layout.welcome, null);
            splashAdContainer.addView(
                    v,
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            // Native sources are tried in order: ConnectNativeAdManager first. When
            // ConnectPageAdLoader holds no ad or is loading, DisNativeAdLoader and then
            // NativeAdLoader are tried. Otherwise the connect page ad is shown and then released.
            // A null from takeNativeAd shows nothing.
            if (ConnectNativeAdManager.getInstance().isReady()) {

                UnifiedNativeAd conAd = ConnectNativeAdManager.getInstance().takeNativeAd();
                if (conAd != null) {
                    showNativeAd(conAd);
                }
            } else {
                if (ConnectPageAdLoader.getInstance().getNativeAd() == null || ConnectPageAdLoader.getInstance().loading){
                    if (DisNativeAdLoader.getInstance().isReady()) {
                        UnifiedNativeAd disAd = DisNativeAdLoader.getInstance().takeNativeAd();
                        if (disAd != null) {
                            showNativeAd(disAd);
                        }
                    } else if (NativeAdLoader.getInstance().isReady()) {
                        UnifiedNativeAd nativeAd = NativeAdLoader.getInstance().takeNativeAd();
                        if (nativeAd != null) {
                            showNativeAd(nativeAd);
                        }
                    }
                } else {
                    UnifiedNativeAd pageAd = ConnectPageAdLoader.getInstance().getNativeAd();
                    if (pageAd != null) {
                        showNativeAd(pageAd);
                        ConnectPageAdLoader.getInstance().release();
                    }
                }
            }

            if (AdViews.shouldShowAd()) {
                NativeAdLoader.getInstance().load(null);
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (Preferences.getBoolean("home_enable", true)) {
            if (bannerAdView != null) {
                bannerAdView.resume();
            }
        }
    }
}
