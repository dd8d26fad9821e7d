/*
 * Runs TestSpeedActivity after asking VpnManager to connect to a United States server, and checks
 * both outcomes of its speed check. A quick answer gives a speed label and a "more servers"
 * button. A failed ping gives a failure text, a reconnect button and a server refresh that reports
 * through EventBus. setUp registers RefreshResults on the default EventBus before anything can
 * post; runSpeedTest builds the activity and waits for its progress layout to hide.
 */
package com.cyveria.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cyveria.vpn.activity.TestSpeedActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.ads.ServerInfo;
import app.ads.VpnManager;

/**
 * Needs the stub server (stubs/server/run.sh), which answers the ping with 204.
 */
@RunWith(RobolectricTestRunner.class)
public class SpeedTestTest {

    /**
     * Collects every Integer posted on the default EventBus. The list is synchronized because a
     * POSTING subscriber runs on whichever thread posts, while the test thread reads the list.
     */
    public static class RefreshResults {
        final List<Integer> results = Collections.synchronizedList(new ArrayList<Integer>());

        @Subscribe
        public void onResult(Integer result) {
            results.add(result);
        }
    }

    private final RefreshResults refreshResults = new RefreshResults();
    private ActivityController<TestSpeedActivity> controller;

    @Before
    public void setUp() throws Exception {
        AppState.reset();
        // Registered before the connect and the activity, so no result posted during setup is
        // missed.
        EventBus.getDefault().register(refreshResults);
        ServerInfo info = new ServerInfo();
        info.title = "United States";
        info.countryCode = "US";
        // VpnManager is reached through getInstance, so its listener is cleared before connect to
        // keep a value set earlier out of this test.
        VpnManager.getInstance().setListener(null);
        VpnManager.getInstance().connect(info);
    }

    @After
    public void tearDown() {
        // The default EventBus outlives the test, so without this the subscriber would keep
        // collecting posts.
        EventBus.getDefault().unregister(refreshResults);
        if (controller != null) {
            controller.destroy();
        }
    }

    private TestSpeedActivity runSpeedTest() throws Exception {
        controller = Robolectric.buildActivity(TestSpeedActivity.class).setup();
        TestSpeedActivity activity = controller.get();
        // The progress layout stays visible while the check runs. This loops for at most about 10
        // s, running main-looper posts between sleeps.
        for (int i = 0; i < 200 && activity.findViewById(R.id.progress_layout).getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Turns a timeout into a failure here rather than in a later, less clear assertion.
        assertEquals(View.GONE, activity.findViewById(R.id.progress_layout).getVisibility());
        return activity;
    }

    @Test
    public void fastAnswerShowsSpeedAndMoreServers() throws Exception {
        TestSpeedActivity activity = runSpeedTest();

        assertEquals(activity.getString(R.string.more_server), ((Button) activity.findViewById(R.id.reconnect)).getText().toString());
        String speed = ((TextView) activity.findViewById(R.id.speed_text)).getText().toString();
        List<String> labels = new ArrayList<>();
        // Each band is formatted into the speed string and its HTML rendered to plain text, the
        // form getText returns. The shown speed must equal one of the three labels.
        for (String band : Arrays.asList("500-800M", "300-500M", "100-300M")) {
            labels.add(android.text.Html.fromHtml(String.format(activity.getString(R.string.speed), band),
                    android.text.Html.FROM_HTML_MODE_LEGACY).toString());
        }
        // The shown speed is passed as the message, so a failure reports the actual text.
        assertTrue(speed, labels.contains(speed));
    }

    @Test
    public void failedPingRefreshesServersAndOffersReconnect() throws Exception {
        AppState.failRequests();
        TestSpeedActivity activity = runSpeedTest();

        assertEquals(activity.getString(R.string.reconnect), ((Button) activity.findViewById(R.id.reconnect)).getText().toString());
        assertEquals(activity.getString(R.string.vpn_fail), ((TextView) activity.findViewById(R.id.speed_text)).getText().toString());
        // The refresh it started runs through the same broken network and reports failure.
        for (int i = 0; i < 200 && !refreshResults.results.contains(2); i++) {
            Thread.sleep(50);
        }
        assertTrue(refreshResults.results.contains(2));
    }
}
