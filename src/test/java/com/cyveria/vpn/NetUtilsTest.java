/*
 * Checks NetUtils.parseServers and AdViews.shouldShowAd. Parsing must name each server from its
 * country code, keep the port and IP, and read the fallback list separately. Empty or partial JSON
 * must give two empty lists rather than fail. Putting the device uid into the aid list must turn
 * ads off.
 */
package com.cyveria.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cyveria.vpn.base.BaseApplication;
import com.cyveria.vpn.bean.ServerBean;
import com.cyveria.vpn.bean.ServerGroupBean;

import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.ads.AdViews;
import app.ads.NetUtils;
import app.config.Preferences;

@RunWith(RobolectricTestRunner.class)
public class NetUtilsTest {

    @Test
    public void parseServersNamesEntriesAndReadsBothLists() {
        // The three entries cover the naming cases. An empty country code gets the fastest_vip
        // string, "US" gets its locale country name, and "QQ" is shown as given.
        ServerGroupBean group = NetUtils.parseServers("{\"servers\":["
                + "{\"countryCode\":\"\",\"serverIp\":\"a\",\"port\":1},"
                + "{\"countryCode\":\"US\",\"serverIp\":\"b\",\"port\":2},"
                + "{\"countryCode\":\"QQ\",\"serverIp\":\"c\",\"port\":3}],"
                + "\"fallbackServers\":[{\"countryCode\":\"JP\",\"serverIp\":\"d\",\"port\":4}]}");
        List<ServerBean> servers = group.getServers();
        assertEquals(3, servers.size());
        assertEquals(BaseApplication.getInstance().getString(R.string.fastest_vip), servers.get(0).getDisplayName());
        assertEquals(new Locale("", "US").getDisplayCountry(), servers.get(1).getDisplayName());
        assertEquals("QQ", servers.get(2).getDisplayName());
        assertEquals(2, servers.get(1).getPort());
        assertEquals(1, group.getFallbackServers().size());
        assertEquals("d", group.getFallbackServers().get(0).getServerIp());
    }

    @Test
    public void parseServersGivesEmptyListsForMissingOrEmptyInput() {
        // An empty string, an empty object and an empty servers array must all give empty lists
        // for both servers and fallbacks.
        for (String json : new String[]{"", "{}", "{\"servers\":[]}"}) {
            ServerGroupBean group = NetUtils.parseServers(json);
            assertTrue(group.getServers().isEmpty());
            assertTrue(group.getFallbackServers().isEmpty());
        }
    }

    @Test
    public void shouldShowAdIsFalseForWhitelistedUid() throws Exception {
        // Let the config fetched at start store its own aid list first.
        AppState.awaitStartFetches();
        // Before the uid is listed, ads are shown.
        assertTrue(AdViews.shouldShowAd());
        // The aid value is a JSON array of uids. Once it includes this device's uid, shouldShowAd
        // turns false.
        Preferences.setAid("[\"other\",\"" + Preferences.getUid() + "\"]");
        assertFalse(AdViews.shouldShowAd());
    }
}
