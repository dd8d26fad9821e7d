/*
 * Drives ServerListActivity under Robolectric and checks what a refresh of the server list leaves
 * behind: the toast, the JSON stored under server_data_key_new, and the rows on the two ViewPager
 * pages. Each test empties the stored list first. openAndAwaitToast then opens the screen and
 * pumps the main looper until the refresh shows a toast. page and rowName read rows straight from
 * the adapters. The controller field carries the activity to tearDown so it is destroyed after
 * each test.
 */
package com.cyveria.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.cyveria.vpn.activity.ServerListActivity;
import com.cyveria.vpn.adapter.ServerViewPagerAdapter;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import app.config.Preferences;

/**
 * Needs the stub server (stubs/server/run.sh), which serves the server list.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerListTest {

    /**
     * Set by openAndAwaitToast; stays null if a test fails before building the activity, which is
     * why tearDown checks it.
     */
    private ActivityController<ServerListActivity> controller;

    @Before
    public void waitForStartRefresh() throws Exception {
        // The application starts a refresh of its own; let it end, then drop what it stored so the
        // screen refreshes by itself.
        AppState.reset();
        // refreshStoresListAndShowsBothTabs later expects this key to contain fallbackServers,
        // which can only come from a refresh that runs after this point.
        Preferences.putString("server_data_key_new", "");
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.destroy();
        }
    }

    private ServerListActivity openAndAwaitToast() throws Exception {
        controller = Robolectric.buildActivity(ServerListActivity.class).setup();
        // Polls up to 200 times with a 50 ms sleep, about 10 s in all. Each idle() runs whatever
        // the refresh has posted to the main looper by then. If no toast appears, the method still
        // returns and the assertions fail instead.
        for (int i = 0; i < 200 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return controller.get();
    }

    private ListView page(ServerListActivity activity, int position) {
        ViewPager pager = activity.findViewById(R.id.view_pager);
        // Takes the page by position from the adapter's views list rather than from the pager's
        // children, so the index matches the page order the tests assert on.
        return (ListView) ((ServerViewPagerAdapter) pager.getAdapter()).views.get(position);
    }

    private String rowName(ListView list, int position) {
        // Builds a fresh row with a null convertView and reads its name view, so the text comes
        // from the adapter's data alone.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.name)).getText().toString();
    }

    @Test
    public void refreshStoresListAndShowsBothTabs() throws Exception {
        ServerListActivity activity = openAndAwaitToast();

        assertEquals(activity.getString(R.string.server_refresh_success), ShadowToast.getTextOfLatestToast());
        assertTrue(Preferences.getString("server_data_key_new", "").contains("fallbackServers"));
        // Page 1 holds the servers, the fastest entry first; page 0 the fallback servers.
        ListView fast = page(activity, 1);
        ListView free = page(activity, 0);
        assertEquals(5, fast.getAdapter().getCount());
        assertEquals(4, free.getAdapter().getCount());
        assertEquals(activity.getString(R.string.fastest_vip), rowName(fast, 0));
        // The expected name is the platform's display name for country code SG in the test's
        // default locale, so this check follows that locale.
        assertEquals(new java.util.Locale("", "SG").getDisplayCountry(), rowName(free, 0));
    }

    @Test
    public void failedRefreshToastsFailure() throws Exception {
        // A proxy that cannot be resolved makes the request fail as an unreachable network would.
        AppState.failRequests();
        ServerListActivity activity = openAndAwaitToast();

        assertEquals(activity.getString(R.string.server_refresh_failed), ShadowToast.getTextOfLatestToast());
        // With the stored list emptied in setup and the refresh failed, the server page has no
        // rows.
        assertEquals(0, page(activity, 1).getAdapter().getCount());
    }
}
