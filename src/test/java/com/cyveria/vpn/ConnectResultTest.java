/*
 * Checks the screen shown after a connection. The test selects a server on VpnManager, enables the
 * connected native ad, and loads it before the activity exists, because the screen takes an ad
 * that is already ready. It then asserts that the server title is shown, the ad overlay is filled,
 * and the skip button hides the overlay.
 */
package com.cyveria.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.cyveria.vpn.activity.ConnectResultActivity;
import com.cyveria.vpn.ad.ConnectNativeAdManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.ads.ActivityTracker;
import app.ads.ServerInfo;
import app.ads.VpnManager;
import app.config.Preferences;

@RunWith(RobolectricTestRunner.class)
public class ConnectResultTest {

    @Test
    public void resultScreenShowsServerAndConnectedNativeAd() throws InterruptedException {
        AppState.reset();
        ServerInfo server = new ServerInfo();
        server.title = "Germany";
        server.countryCode = "de";
        // connect() here only puts the server in VpnManager, and the result screen reads its title
        // from there.
        VpnManager.getInstance().connect(server);
        Preferences.putBoolean("CONNECTED_ENABLE", true);
        Preferences.setConnectedAdType(1);
        ConnectNativeAdManager.getInstance().load(null);
        shadowOf(Looper.getMainLooper()).idle();
        // This precondition matters: the screen shows only an ad that is already loaded.
        assertTrue(ConnectNativeAdManager.getInstance().isReady());
        // Started from HomeActivity, so the app is in the foreground.
        ActivityTracker.inForeground = true;

        ConnectResultActivity activity = Robolectric.buildActivity(ConnectResultActivity.class).setup().get();

        assertEquals("Germany", ((TextView) activity.findViewById(R.id.logo_text)).getText().toString());
        View overlay = activity.findViewById(R.id.native_ad_container);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        assertFalse(((TextView) overlay.findViewById(R.id.ad_headline)).getText().toString().isEmpty());
        // Showing the ad consumes it, so the manager no longer reports one ready.
        assertFalse(ConnectNativeAdManager.getInstance().isReady());

        // Skip hides the overlay directly, without any looper idle.
        overlay.findViewById(R.id.btn_skip).performClick();
        assertEquals(View.GONE, overlay.getVisibility());
    }
}
