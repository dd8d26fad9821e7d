/*
 * Walks the home screen through a VPN connect under Robolectric. connectTo stores a one-server
 * list that points at a loopback port, picks that server in the server list, grants consent and
 * returns the tunnel settings ShadowVpnServiceBuilder recorded. The tests check the connected and
 * refused cases, the apps kept off the tunnel, a revoke, and a confirmed disconnect that opens
 * DisconActivity. Started activities are read from home's queue with nextStarted, and time is
 * moved forward with idle rather than waited out.
 */
package com.cyveria.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.cyveria.vpn.activity.ConnectResultActivity;
import com.cyveria.vpn.activity.DisconActivity;
import com.cyveria.vpn.activity.HomeActivity;
import com.cyveria.vpn.activity.ServerListActivity;
import com.cyveria.vpn.stubs.ShadowVpnServiceBuilder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.Arrays;

import app.ads.TunnelService;
import app.ads.VpnManager;
import app.config.Preferences;

@RunWith(RobolectricTestRunner.class)
public class VpnConnectTest {

    /**
     * Set by connectTo or by the test itself; text and nextStarted both read it, so it must be set
     * before they are called.
     */
    private HomeActivity home;

    @Before
    public void setUp() throws Exception {
        AppState.reset();
    }

    @Test
    public void pickedServerConnectsAndShowsResult() throws Exception {
        // Lists one app to keep off the tunnel. With allowProxySelf turned off, the test expects
        // the excluded packages to be the mail package, then the app's own package.
        Preferences.application.getSharedPreferences("shadowsocksProxyUrl", 0).edit()
                .putString("DISPROXY_APPS", "[{\"label\":\"Mail\",\"pkg\":\"com.example.mail\"}]")
                .commit();
        Preferences.setAllowProxySelf(false);
        // Port 0 picks a free loopback port. The socket stays open for the whole block, so the
        // tunnel's TCP connect completes into the backlog without any accept().
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            ShadowVpnServiceBuilder tun = connectTo(server.getLocalPort());

            assertTrue(VpnManager.getInstance().isConnected());
            assertEquals(home.getString(R.string.connected), text(R.id.server_ping));
            assertNotNull(nextStarted(ConnectResultActivity.class));
            // The session name the tunnel was built with must equal the server name shown on home.
            assertEquals(text(R.id.server_name), tun.session);
            assertEquals(Arrays.asList("com.example.mail", home.getPackageName()), tun.disallowedApps);

            // Another VPN app takes the VPN over.
            Robolectric.buildService(TunnelService.class).get().onRevoke();
            assertFalse(VpnManager.getInstance().isConnected());
        }
    }

    @Test
    public void closedPortEndsInRetry() throws Exception {
        int port;
        // Closing the socket at once leaves a port that now has no listener, so the connect
        // attempt is refused.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = server.getLocalPort();
        }
        ShadowVpnServiceBuilder tun = connectTo(port);

        assertFalse(VpnManager.getInstance().isConnected());
        assertEquals(home.getString(R.string.retry), text(R.id.server_ping));
        // allowProxySelf is on by default: the app's own traffic goes through the tunnel.
        assertTrue(tun.disallowedApps.isEmpty());
    }

    @Test
    public void confirmedDisconnectShowsDuration() throws Exception {
        Preferences.putBoolean("disconnected_enable", true);
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            connectTo(server.getLocalPort());
            // The result page preloads the ad the disconnect page needs.
            Robolectric.buildActivity(ConnectResultActivity.class, nextStarted(ConnectResultActivity.class))
                    .setup();
            // Moves the clock 5 s so the ad load posted to the main looper finishes before the
            // disconnect tap.
            idle(5000);

            // Tapping connect while connected opens a confirmation dialog; the positive button
            // confirms the disconnect.
            home.findViewById(R.id.connect_button).performClick();
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle(1000);

            assertFalse(VpnManager.getInstance().isConnected());
            Intent discon = nextStarted(DisconActivity.class);
            assertNotNull(discon);
            // The duration extra must equal the timer text home shows at this point.
            assertEquals(text(R.id.server_timer), discon.getStringExtra("duration"));
        }
    }

    @Test
    public void tapWithoutServerOpensServerList() {
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Tapping connect with no server picked shows a toast and starts ServerListActivity
        // instead of connecting.
        home.findViewById(R.id.connect_button).performClick();

        assertEquals(home.getString(R.string.no_server_tip), ShadowToast.getTextOfLatestToast());
        assertNotNull(nextStarted(ServerListActivity.class));
    }

    /**
     * Lists one server on the given port, picks it in the server list, grants consent, starts the
     * service as Android would and waits for its socket.
     */
    private ShadowVpnServiceBuilder connectTo(int port) throws Exception {
        String ip = InetAddress.getLoopbackAddress().getHostAddress();
        // One server with id 1 and country US at the given loopback address, and an empty
        // fallbackServers list.
        Preferences.putString("server_data_key_new", "{\"servers\":[{\"id\":\"1\",\"countryCode\":\"US\","
                + "\"serverIp\":\"" + ip + "\",\"port\":" + port + "}],\"fallbackServers\":[]}");
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.enter_server_list).performClick();
        // Robolectric only records the intent home starts, so the server list is built from that
        // captured intent.
        ServerListActivity list = Robolectric.buildActivity(ServerListActivity.class,
                nextStarted(ServerListActivity.class)).setup().get();
        idle(100);
        // The fallback list is empty, so the only ListView with rows is the server page; searching
        // for it avoids relying on page order.
        ListView servers = listWithItems((ViewGroup) list.findViewById(R.id.view_pager));
        servers.performItemClick(servers.getChildAt(0), 0, 0);
        idle(300);

        // After consent, a 5 s idle lets the connect attempt and its posted updates run before the
        // caller checks the result.
        AppState.grantConsentAndAwaitTunnel(home);
        idle(5000);
        // The tunnel settings are read from the builder's static established field.
        return ShadowVpnServiceBuilder.established;
    }

    /**
     * Depth-first search for the first ListView whose count is above zero; returns null if there
     * is none. An empty ListView is still a ViewGroup, so the search descends into it and moves
     * on.
     */
    private ListView listWithItems(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof ListView && ((ListView) child).getCount() > 0) {
                return (ListView) child;
            } else if (child instanceof ViewGroup) {
                ListView found = listWithItems((ViewGroup) child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Drains home's started-activity queue until it finds a match. Intents for other screens are
     * consumed on the way, so a later call cannot see them.
     */
    private Intent nextStarted(Class<?> screen) {
        Intent intent;
        while ((intent = shadowOf(home).getNextStartedActivity()) != null) {
            // Intents without a component are skipped, since they name no class to compare.
            if (intent.getComponent() != null && screen.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        return null;
    }

    private String text(int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    private void idle(long millis) {
        // idleFor moves the paused main looper's clock forward and runs every post due in that
        // window, without real sleeping.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
