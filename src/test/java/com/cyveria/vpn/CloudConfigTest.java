package com.cyveria.vpn;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.config.Preferences;

/**
 * Needs the stub server (stubs/server/run.sh), which serves the config the application fetches
 * at start.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudConfigTest {

    @Test
    public void applicationStartAppliesCloudConfig() throws Exception {
        // The stub's connectedAdWaitTime of 5000 differs from RemoteConfig's default of 15000.
        AppState.awaitStartFetches();
        assertEquals(5000, Preferences.getConnectedAdWaitTime());
        assertEquals("[\"stub-splash-1\"]", Preferences.getSplashId());
    }
}
