/*
 * Runs the app's screens under Robolectric and checks, for each place an ad appears, that it
 * loads, shows, is counted in the day's show and click counters and then gives way to the next
 * screen. Time is driven by idling the main looper for set milliseconds, and started screens are
 * read from the shadow of the activity that launched them. Connection tests give the server a
 * loopback ServerSocket port. HomeActivity controllers are collected so tearDown can take each one
 * down.
 */
package com.cyveria.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyveria.vpn.activity.ConnectResultActivity;
import com.cyveria.vpn.activity.DisconActivity;
import com.cyveria.vpn.activity.GuidePolicyActivity;
import com.cyveria.vpn.activity.HomeActivity;
import com.cyveria.vpn.activity.NativeAdActivity;
import com.cyveria.vpn.activity.TestSpeedActivity;
import com.cyveria.vpn.ad.ConnectInterstitialAdManager;
import com.cyveria.vpn.ad.ConnectNativeAdManager;
import com.cyveria.vpn.ad.ConnectPageAdLoader;
import com.cyveria.vpn.ad.DisInterstitialAdManager;
import com.cyveria.vpn.ad.DisNativeAdLoader;
import com.cyveria.vpn.ad.NativeAdManager;
import com.cyveria.vpn.ad.SpeedTestInterstitialAd;
import com.cyveria.vpn.base.BaseApplication;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.ads.ActivityTracker;
import app.ads.AdManager;
import app.ads.ServerInfo;
import app.ads.VpnManager;
import app.config.Preferences;

/**
 * Each ad flow of the app, run through the ads SDK stand-in: a non-empty ad unit id loads.
 */
@RunWith(RobolectricTestRunner.class)
public class AdFlowsTest {

    /**
     * Filled by home(); a test that destroys a controller itself removes it first so tearDown does
     * not destroy it twice.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        AppState.reset();
    }

    @After
    public void tearDown() {
        for (ActivityController<?> controller : controllers) {
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void splashShowsEachAdTypeThenOpensHome() {
        // Policy accepted, splash ads on, one native unit and a 2-second skip wait, which the
        // native branch waits out with idle(2000).
        Preferences.putBoolean("privacy_policy", true);
        Preferences.putBoolean("SPLASH_ENABLE", true);
        Preferences.putBoolean("SPLASH_NATIVE_AD_SHOW_TIMER", true);
        Preferences.setSplashId("[\"splash-native\"]");
        Preferences.setSkipAdTime(2);
        // 1 interstitial, 2 app-open, anything else native.
        for (int type : new int[] {1, 2, 0}) {
            Preferences.setAdOpenTypeSplash(type);
            // Read before each round because the three rounds share the same preferences, so each
            // round checks its own +1.
            int shows = Preferences.getAdShowCountCurrent();
            GuidePolicyActivity splash = Robolectric.buildActivity(GuidePolicyActivity.class).setup().get();
            // Runs the queued load and show callbacks without moving the clock.
            idle(0);
            if (type == 0) {
                // The native ad stays until its skip countdown ends and skip is tapped.
                View skip = splash.findViewById(R.id.skip);
                assertTrue(splash.findViewById(R.id.ad_container).isShown());
                assertFalse(skip.isEnabled());
                int clicks = Preferences.getAdClickCountCurrent();
                splash.findViewById(R.id.ad_call_to_action).performClick();
                // One tap on the call-to-action adds exactly one click to the day's count.
                assertEquals(clicks + 1, Preferences.getAdClickCountCurrent());
                idle(2000);
                // Even after the countdown nothing has been started until skip is tapped.
                assertNull(shadowOf(splash).getNextStartedActivity());
                assertTrue(skip.isEnabled());
                skip.performClick();
            }
            // Each of the three ad types counts as exactly one show.
            assertEquals(shows + 1, Preferences.getAdShowCountCurrent());
            assertStarted(splash, HomeActivity.class);
            assertTrue(splash.isFinishing());
        }
    }

    @Test
    public void splashWithoutAdOpensHomeAfterThreeSeconds() {
        Preferences.putBoolean("privacy_policy", true);
        Preferences.putBoolean("SPLASH_ENABLE", true);
        Preferences.putInt("SPLASH_AD_STEP", 3);
        // Every third start goes without an ad, and the count starts over.
        Preferences.putInt("SPLASH_AD_STEP_CURRENT", 3);
        splashOpensHomeAfterThreeSeconds();
        // The ad-less start has brought the step counter back to 1.
        assertEquals(1, Preferences.getInt("SPLASH_AD_STEP_CURRENT", 0));
        // Ads off: the day's shows are used up.
        Preferences.setAdShowCountCurrent(Preferences.getAdShowCount());
        splashOpensHomeAfterThreeSeconds();
    }

    /**
     * Checks the ad-less path: nothing is started at 2999 ms, HomeActivity is started at exactly
     * 3000 ms, and no show is counted.
     */
    private void splashOpensHomeAfterThreeSeconds() {
        int shows = Preferences.getAdShowCountCurrent();
        GuidePolicyActivity splash = Robolectric.buildActivity(GuidePolicyActivity.class).setup().get();
        idle(2999);
        assertNull(shadowOf(splash).getNextStartedActivity());
        idle(1);
        assertStarted(splash, HomeActivity.class);
        assertEquals(shows, Preferences.getAdShowCountCurrent());
    }

    @Test
    public void returnToHomeShowsHotStartAdOfEachType() {
        Preferences.putBoolean("RELIVE_ENABLE", true);
        Preferences.setReliveInId("[\"relive-native\"]");
        Preferences.putBoolean("SPLASH_NATIVE_AD_SHOW_TIMER", false);
        // 0 native, 1 interstitial, anything else app-open.
        for (int type : new int[] {0, 1, 2}) {
            Preferences.setAdOpenTypeHotstart(type);
            ActivityController<HomeActivity> controller = home();
            idle(0);
            // The cold-start overlay is hidden so that its return after the trip to the background
            // can be checked.
            View overlay = controller.get().findViewById(R.id.splash_ad_layout);
            overlay.setVisibility(View.GONE);
            int shows = Preferences.getAdShowCountCurrent();

            // To the background and back.
            controller.pause().stop();
            controller.restart().resume();
            if (type == 2) {
                // The app-open ad shows at once; the overlay goes when it is dismissed.
                idle(0);
                assertEquals(shows + 1, Preferences.getAdShowCountCurrent());
            } else {
                // For types 0 and 1 the overlay is up right after the return, before the 1000 ms
                // idle lets the ad through.
                assertTrue(overlay.isShown());
                idle(1000);
                if (type == 0) {
                    assertEquals(shows + 1, Preferences.getAdShowCountCurrent());
                    assertFalse(((TextView) overlay.findViewById(R.id.ad_headline)).getText().toString().isEmpty());
                    overlay.findViewById(R.id.ad_close).performClick();
                } else {
                    // The interstitial path needs a further 200 ms before the overlay is gone.
                    idle(200);
                }
            }
            assertFalse(overlay.isShown());
            // Removed from the list so tearDown does not destroy it a second time.
            controllers.remove(controller);
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void homeShowsBanner() {
        Preferences.putBoolean("home_enable", true);
        Preferences.setHomeAdId("home-banner");
        HomeActivity home = home().get();
        idle(0);
        ViewGroup container = home.findViewById(R.id.ad_container);
        // The banner is the container's first child and is visible once the load has run.
        assertTrue(container.getChildAt(0) instanceof AdView);
        assertTrue(container.getChildAt(0).isShown());
    }

    @Test
    public void connectedAdOfEachTypePrecedesResultScreen() throws Exception {
        Preferences.putBoolean("CONNECTED_ENABLE", true);
        // 0 interstitial, 1 native.
        for (int type : new int[] {0, 1}) {
            Preferences.setConnectedAdType(type);
            // Port 0 lets the system pick a free loopback port for this round; try-with-resources
            // closes it before the next type.
            try (ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
                HomeActivity home = connect(server, false);

                // Right after connecting, connect_bg is up and the ad for the chosen type is
                // already loaded.
                assertTrue(home.findViewById(R.id.connect_bg).isShown());
                assertTrue(type == 0 ? ConnectInterstitialAdManager.getInstance().isReady()
                        : ConnectNativeAdManager.getInstance().isReady());
                // After 2000 ms the overlay is gone and the result screen is started with showInAd
                // set to true.
                idle(2000);
                assertFalse(home.findViewById(R.id.connect_bg).isShown());
                assertTrue(nextStarted(home, ConnectResultActivity.class).getBooleanExtra("showInAd", false));
                // Disconnects so the next round connects from a stopped state.
                VpnManager.getInstance().stopVpn(false);
            }
        }
    }

    @Test
    public void vipServerConnectsOnlyWithRewardedAd() throws Exception {
        try (ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            HomeActivity home = connect(server, true);
            // The reward is earned, an interstitial was loaded beside it, and the result follows
            // 3 to 5 s later.
            idle(6000);
            assertTrue(VpnManager.getInstance().isConnected());
            assertFalse(BaseApplication.getInstance().rewardedAdShowing);
            assertNotNull(nextStarted(home, ConnectResultActivity.class));

            // Without a rewarded ad the VIP server is dropped again.
            VpnManager.getInstance().stopVpn(false);
            // A list holding one empty id makes the rewarded load fail, so the VIP connect is
            // dropped with the vip_ad_loading_failed toast.
            Preferences.setRewardId("[\"\"]");
            connect(server, true);
            idle(0);
            assertFalse(VpnManager.getInstance().isConnected());
            assertEquals(home.getString(R.string.vip_ad_loading_failed), ShadowToast.getTextOfLatestToast());
        }
        // The server unreachable, or consent refused: the loading overlay goes again.
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        closed.close();
        HomeActivity home = connect(closed, true);
        // With nothing listening, the overlay is already gone once connect has waited for the
        // result.
        assertFalse(home.findViewById(R.id.connect_bg).isShown());
        // Connecting again raises a consent request; answering it with RESULT_CANCELED acts as the
        // user refusing, after which the overlay must be gone as well.
        VpnManager.getInstance().connect(VpnManager.getInstance().getServerConfig());
        idle(200);
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertFalse(home.findViewById(R.id.connect_bg).isShown());
    }

    @Test
    public void resultScreenShowsInterstitialCardAndBackAd() {
        Preferences.putBoolean("CONNECTED_ENABLE", true);
        Preferences.setConnectedAdType(0);
        Preferences.putBoolean("con_page_enable", true);
        Preferences.putBoolean("con_page_back_enable", true);
        Preferences.setConPageBackAdId("con-page-back");
        selectServer();
        // Loaded while connecting, as HomeActivity does.
        ConnectInterstitialAdManager.getInstance().load(null);
        ConnectPageAdLoader.getInstance().load(null);
        idle(0);
        // Kept so the test can check afterwards that opening the result screen used this ad up.
        InterstitialAd interstitial = heldAd(ConnectInterstitialAdManager.getInstance());
        ActivityTracker.inForeground = true;

        ConnectResultActivity result = Robolectric.buildActivity(ConnectResultActivity.class).setup().get();
        assertFalse(interstitial.isLoaded());
        View card = result.findViewById(R.id.native_ad_card);
        assertTrue(card.isShown());
        assertFalse(((TextView) card.findViewById(R.id.ad_headline)).getText().toString().isEmpty());
        // Opening the screen also loads the back ad into AdManager's interstitialAd slot.
        assertTrue(AdManager.getInstance().interstitialAd.isLoaded());

        // Leaving shows the back ad once.
        result.findViewById(R.id.active_close).performClick();
        assertTrue(result.isFinishing());
        // Leaving shows the back ad and empties the slot, so it cannot be shown a second time.
        assertNull(AdManager.getInstance().interstitialAd);
    }

    @Test
    public void speedTestScreenShowsInterstitialAndNativeAd() {
        selectServer();
        // Loaded after connecting, as HomeActivity does.
        SpeedTestInterstitialAd.getInstance().load(null);
        NativeAdManager.getInstance().load(null);
        idle(0);
        // Kept so the test can check that the speed-test screen used this ad up.
        InterstitialAd interstitial = heldAd(SpeedTestInterstitialAd.getInstance());

        TestSpeedActivity speed = Robolectric.buildActivity(TestSpeedActivity.class).setup().get();
        // The shown interstitial is replaced by a new one.
        assertFalse(interstitial.isLoaded());
        assertTrue(SpeedTestInterstitialAd.getInstance().isAdReady());
        View card = speed.findViewById(R.id.card_ad);
        assertTrue(card.isShown());
        assertFalse(((TextView) card.findViewById(R.id.ad_headline)).getText().toString().isEmpty());
    }

    @Test
    public void disconnectScreenShowsNativeOrInterstitialAd() {
        selectServer();
        // Starting at 1, the check below shows the disconnect screen advancing the counter by one,
        // to 2.
        Preferences.putInt("SPLASH_AD_STEP_CURRENT", 1);
        // Loaded by the result screen for disConnectAdType 1, as ConnectResultActivity does.
        DisNativeAdLoader.getInstance().load(null);
        idle(0);
        DisconActivity discon = Robolectric.buildActivity(DisconActivity.class).setup().get();
        ViewGroup card = discon.findViewById(R.id.native_ad_container);
        assertTrue(card.getChildAt(0).isShown());
        assertFalse(((TextView) card.findViewById(R.id.ad_headline)).getText().toString().isEmpty());
        assertEquals(2, Preferences.getInt("SPLASH_AD_STEP_CURRENT", 0));

        // disConnectAdType 0: the interstitial shows over the screen.
        DisInterstitialAdManager.getInstance().load(null);
        idle(0);
        InterstitialAd interstitial = heldAd(DisInterstitialAdManager.getInstance());
        discon = Robolectric.buildActivity(DisconActivity.class).setup().get();
        // The held interstitial was used up, and the screen stays open behind it.
        assertFalse(interstitial.isLoaded());
        assertFalse(discon.isFinishing());

        // No ad at all: the screen does not stay.
        discon = Robolectric.buildActivity(DisconActivity.class).setup().get();
        assertTrue(discon.isFinishing());
    }

    @Test
    public void nativeAdScreenShowsAdUntilClosed() {
        NativeAdManager.getInstance().load(null);
        idle(0);
        NativeAdActivity screen = Robolectric.buildActivity(NativeAdActivity.class).setup().get();
        ViewGroup container = screen.findViewById(R.id.rl_ad_container);
        assertFalse(((TextView) container.findViewById(R.id.ad_headline)).getText().toString().isEmpty());
        container.findViewById(R.id.native_ad_close).performClick();
        assertTrue(screen.isFinishing());

        // The ad was handed out: another start has nothing to show.
        assertTrue(Robolectric.buildActivity(NativeAdActivity.class).setup().get().isFinishing());
    }

    /**
     * The interstitial a manager holds; showing it uses it up.
     */
    @SuppressWarnings("unchecked")
    private InterstitialAd heldAd(Object manager) {
        // Reads the manager's private ads list by reflection and takes its first entry, so the
        // caller idles after load to make sure the list is filled.
        return ((List<InterstitialAd>) ReflectionHelpers.getField(manager, "ads")).get(0);
    }

    private ActivityController<HomeActivity> home() {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        controllers.add(controller);
        return controller;
    }

    private void selectServer() {
        // Gives VpnManager a server with only a title and country code, for the screens that are
        // opened without a real connection.
        ServerInfo server = new ServerInfo();
        server.title = "Germany";
        server.countryCode = "de";
        VpnManager.getInstance().connect(server);
    }

    /**
     * Picks a server on the given socket as the server list does, grants consent, starts the
     * service as Android would and waits for its result.
     */
    private HomeActivity connect(ServerSocket socket, boolean vip) throws Exception {
        HomeActivity home = home().get();
        ServerInfo server = new ServerInfo();
        server.title = "United States";
        server.countryCode = "us";
        server.port = socket.getLocalPort();
        server.vip = vip;
        // The profile targets the loopback host, which together with the port set below points the
        // connection at the test's socket.
        VpnManager.getInstance().buildProfile(InetAddress.getLoopbackAddress().getHostAddress());
        VpnManager.getInstance().connect(server);
        // 200 ms lets the main-looper work started by connect run before consent is granted.
        idle(200);
        AppState.grantConsentAndAwaitTunnel(home);
        return home;
    }

    /**
     * Drains started intents until one targets the given screen; the skipped ones are consumed,
     * and null comes back when none matches.
     */
    private Intent nextStarted(Activity from, Class<?> screen) {
        Intent intent;
        while ((intent = shadowOf(from).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && screen.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        return null;
    }

    /**
     * Looks only at the next started intent, so it fails if another screen was started first.
     */
    private void assertStarted(Activity from, Class<?> screen) {
        assertEquals(screen.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
    }

    private void idle(long millis) {
        // Moves the main looper's clock on by millis and runs what falls due; 0 runs only what is
        // already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
