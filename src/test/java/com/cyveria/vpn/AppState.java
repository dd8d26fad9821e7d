package com.cyveria.vpn;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.cyveria.vpn.activity.HomeActivity;
import com.cyveria.vpn.ad.AppOpenAdManager;
import com.cyveria.vpn.ad.ConnectInterstitialAdManager;
import com.cyveria.vpn.ad.ConnectNativeAdManager;
import com.cyveria.vpn.ad.ConnectPageAdLoader;
import com.cyveria.vpn.ad.DisInterstitialAdManager;
import com.cyveria.vpn.ad.DisNativeAdLoader;
import com.cyveria.vpn.ad.InterstitialAdCache;
import com.cyveria.vpn.ad.InterstitialAdManager;
import com.cyveria.vpn.ad.NativeAdLoader;
import com.cyveria.vpn.ad.NativeAdManager;
import com.cyveria.vpn.ad.RewardedAdManager;
import com.cyveria.vpn.ad.SpeedTestInterstitialAd;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;

import app.ads.AdManager;
import app.ads.RemoteConfig;
import app.ads.ServerRefresher;
import app.ads.TunnelService;
import app.ads.VpnManager;
import app.config.AppProxyManager;

/**
 * What the tests share: every test gets a fresh application from Robolectric, but the process
 * state below outlives it.
 */
final class AppState {

    private static final ProxySelector DEFAULT_SELECTOR = ProxySelector.getDefault();

    private AppState() {
    }

    /**
     * Waits for the config and server list the application fetches at start, so they can't
     * overwrite what a test stores, then clears the singletons and the event bus as a new process
     * would have them.
     */
    static void reset() throws InterruptedException {
        awaitStartFetches();
        for (Class<?> singleton : new Class<?>[] {VpnManager.class, AppProxyManager.class, AdManager.class,
                AppOpenAdManager.class, ConnectInterstitialAdManager.class, ConnectNativeAdManager.class,
                ConnectPageAdLoader.class, DisInterstitialAdManager.class, DisNativeAdLoader.class,
                InterstitialAdCache.class, InterstitialAdManager.class, NativeAdLoader.class,
                NativeAdManager.class, RewardedAdManager.class, SpeedTestInterstitialAd.class}) {
            ReflectionHelpers.setStaticField(singleton, "instance", null);
        }
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        ProxySelector.setDefault(DEFAULT_SELECTOR);
    }

    /**
     * Answers the VPN consent HomeActivity asked for as the system would, starts the service it
     * then started as Android would, and waits for the tunnel's socket to connect or fail.
     */
    static void grantConsentAndAwaitTunnel(HomeActivity home) throws InterruptedException {
        Intent consent = shadowOf(home).getNextStartedActivityForResult().intent;
        shadowOf(home).receiveResult(consent, Activity.RESULT_OK, null);
        Intent service = shadowOf(home.getApplication()).getNextStartedService();
        Robolectric.buildService(TunnelService.class, service).create().startCommand(0, 1);
        for (int i = 0; i < 500 && VpnManager.getInstance().isConnecting(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static void awaitStartFetches() throws InterruptedException {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            Class<?> owner = thread.getClass().getEnclosingClass();
            // Preferences commit off the main thread and wait for its looper, so it keeps turning.
            for (int i = 0; i < 500 && thread.isAlive()
                    && (owner == RemoteConfig.class || owner == ServerRefresher.class); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                thread.join(20);
            }
        }
    }

    /**
     * Makes every request fail as on an unreachable network: the proxy it goes through can't be
     * resolved. reset() puts the default back.
     */
    static void failRequests() {
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return Collections.singletonList(
                        new Proxy(Proxy.Type.HTTP, InetSocketAddress.createUnresolved("proxy.invalid", 8080)));
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
            }
        });
    }
}
