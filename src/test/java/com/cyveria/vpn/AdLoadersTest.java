/*
 * Checks the callbacks each ad loader sends to the listener it is given: loaded or failed, shown
 * or dismissed. Outcome counts each kind. loadAll starts all fourteen loaders once and idles.
 * setUnitLists writes the same unit list into fourteen unit-id preferences, so one string sets the
 * input for every load.
 */
package com.cyveria.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;

import com.cyveria.vpn.activity.AboutActivity;
import com.cyveria.vpn.ad.AdLoadListener;
import com.cyveria.vpn.ad.AppOpenAdManager;
import com.cyveria.vpn.ad.AppOpenAdManager2;
import com.cyveria.vpn.ad.ConnectInterstitialAdManager;
import com.cyveria.vpn.ad.ConnectNativeAdManager;
import com.cyveria.vpn.ad.ConnectPageAdLoader;
import com.cyveria.vpn.ad.DisInterstitialAdManager;
import com.cyveria.vpn.ad.DisNativeAdLoader;
import com.cyveria.vpn.ad.InterstitialAdCache;
import com.cyveria.vpn.ad.InterstitialAdManager;
import com.cyveria.vpn.ad.NativeAdLoader;
import com.cyveria.vpn.ad.NativeAdLoader2;
import com.cyveria.vpn.ad.NativeAdManager;
import com.cyveria.vpn.ad.RewardedAdManager;
import com.cyveria.vpn.ad.SpeedTestInterstitialAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.config.Preferences;

/**
 * How the ad loaders report a load to the screens that wait for it.
 */
@RunWith(RobolectricTestRunner.class)
public class AdLoadersTest {

    @Before
    public void setUp() throws Exception {
        AppState.reset();
    }

    @Test
    public void malformedUnitListReportsFailureAndNextLoadRuns() {
        // A list that is not JSON makes all 14 loads report failure instead of throwing out of the
        // test.
        setUnitLists("not a list");
        Outcome outcome = new Outcome();
        loadAll(outcome);
        assertEquals(14, outcome.failed);
        // The hot-start native loader has no built-in unit: an empty list sends no request.
        Preferences.setReliveInId("[]");
        NativeAdLoader.getInstance().load(outcome);
        idle();

        // The empty-list load above brought no callback, so loaded counts only this round's 14.
        setUnitLists("[\"unit\"]");
        loadAll(outcome);
        assertEquals(14, outcome.loaded);
    }

    @Test
    public void eachLoadIsReportedToItsOwnListener() {
        setUnitLists("[\"unit\"]");
        Outcome first = new Outcome();
        Outcome second = new Outcome();
        // The connected ads are taken, and the next loads start as the first ones' wait ends.
        ConnectInterstitialAdManager.getInstance().load(first);
        ConnectNativeAdManager.getInstance().load(first);
        idle();
        ConnectInterstitialAdManager.getInstance().takeAd();
        ConnectNativeAdManager.getInstance().takeNativeAd();
        // Moving the clock on by the connected-ad wait lets the second pair of loads run instead
        // of being held back by the first.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis() + Preferences.getConnectedAdWaitTime());
        ConnectInterstitialAdManager.getInstance().load(second);
        ConnectNativeAdManager.getInstance().load(second);
        // A rewarded load while another one runs.
        RewardedAdManager.getInstance().load(first);
        RewardedAdManager.getInstance().load(second);
        idle();
        // Each listener hears three loads, connected interstitial, connected native and rewarded,
        // and none reaches the other listener.
        assertEquals(3, first.loaded);
        assertEquals(3, second.loaded);
        assertEquals(0, first.failed + second.failed);
    }

    @Test
    public void appOpenAdThatFailsToShowIsDroppedAndReported() {
        setUnitLists("[\"unit\"]");
        AboutActivity closed = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // A finished activity, so every attempt to show an ad on it fails.
        closed.finish();
        Outcome outcome = new Outcome();
        AppOpenAdManager2 splash = new AppOpenAdManager2();
        splash.listener = outcome;
        splash.activity = closed;
        // The splash manager tries to show as soon as its ad has loaded.
        splash.showWhenReady = true;
        splash.loadAds();
        AppOpenAdManager hotStart = AppOpenAdManager.getInstance();
        hotStart.listener = outcome;
        hotStart.activity = closed;
        hotStart.load();
        idle();
        hotStart.show();
        idle();
        // Both failed shows count as dismissed, never as shown, and each manager has dropped its
        // ad.
        assertEquals(0, outcome.shown);
        assertEquals(2, outcome.dismissed);
        assertFalse(splash.isAdAvailable());
        assertFalse(hotStart.isLoaded());
    }

    private static void setUnitLists(String ids) {
        // Fourteen setters, one for each unit-id preference the loaders in loadAll use.
        Preferences.setConnectedId(ids);
        Preferences.setDisconnectInId(ids);
        Preferences.setTestSpeedInId(ids);
        Preferences.setConnectedInId(ids);
        Preferences.setDisconnectedInId(ids);
        Preferences.setConPageAdId(ids);
        Preferences.setSplashInId(ids);
        Preferences.setReliveInRealId(ids);
        Preferences.setReliveInId(ids);
        Preferences.setTestSpeedResultId(ids);
        Preferences.setRewardId(ids);
        Preferences.setSplashId(ids);
        Preferences.setSplashOpenId(ids);
        Preferences.setReliveOpenId(ids);
    }

    /** Starts a load on every loader, as the screens do, and lets the results arrive. */
    private static void loadAll(Outcome outcome) {
        ConnectInterstitialAdManager.getInstance().load(outcome);
        DisInterstitialAdManager.getInstance().load(outcome);
        SpeedTestInterstitialAd.getInstance().load(outcome);
        ConnectNativeAdManager.getInstance().load(outcome);
        DisNativeAdLoader.getInstance().load(outcome);
        ConnectPageAdLoader.getInstance().load(outcome);
        InterstitialAdCache.getInstance().load(outcome);
        InterstitialAdManager.getInstance().load(outcome);
        NativeAdLoader.getInstance().load(outcome);
        NativeAdManager.getInstance().load(outcome);
        RewardedAdManager.getInstance().load(outcome);
        new NativeAdLoader2().load(outcome);
        AppOpenAdManager2 splash = new AppOpenAdManager2();
        splash.listener = outcome;
        splash.loadAds();
        AppOpenAdManager.getInstance().listener = outcome;
        AppOpenAdManager.getInstance().load();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What a screen hears of its loads. */
    private static class Outcome implements AdLoadListener, AppOpenAdManager.AppOpenAdListener,
            AppOpenAdManager2.AppOpenAdListener {
        /**
         * Each pair of load callbacks feeds the same counters, so loaded and failed sum over
         * native, interstitial, rewarded and app-open loads alike.
         */
        int loaded;
        int failed;
        int shown;
        int dismissed;

        @Override
        public void onAdLoaded(UnifiedNativeAd unifiedNativeAd) {
            loaded++;
        }

        @Override
        public void onAdFailed() {
            failed++;
        }

        @Override
        public void onLoaded() {
            loaded++;
        }

        @Override
        public void onLoadFailed() {
            failed++;
        }

        @Override
        public void onShown() {
            shown++;
        }

        @Override
        public void onDismissed() {
            dismissed++;
        }
    }
}
