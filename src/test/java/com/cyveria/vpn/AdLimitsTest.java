/*
 * Checks the daily caps through AdViews.shouldShowAd, which turns false once either the show count
 * or the click count reaches its cap. Reaching a cap logs one repeated_ad_click entry under the
 * FirebaseAnalytics tag and sets IS_REPORT_AD_LIMITED, and a start on a later day zeroes both
 * counts so the cap can be reported again.
 */
package com.cyveria.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.cyveria.vpn.activity.NativeAdActivity;
import com.cyveria.vpn.ad.NativeAdManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import app.ads.AdViews;
import app.config.Preferences;

/**
 * The daily caps on ads shown and clicked.
 */
@RunWith(RobolectricTestRunner.class)
public class AdLimitsTest {

    @Before
    public void setUp() throws Exception {
        AppState.reset();
    }

    @Test
    public void eitherCapStopsAdsAndIsReportedOnce() {
        // Caps of 2 shows and 1 click: one show still leaves ads on, while one click reaches the
        // click cap.
        Preferences.setAdShowCount(2);
        Preferences.setAdClickCount(1);
        NativeAdManager.getInstance().load(null);
        shadowOf(Looper.getMainLooper()).idle();
        // Showing the ad counts a show, tapping it a click.
        NativeAdActivity screen = Robolectric.buildActivity(NativeAdActivity.class).setup().get();
        assertEquals(1, Preferences.getAdShowCountCurrent());
        assertTrue(AdViews.shouldShowAd());
        screen.findViewById(R.id.ad_call_to_action).performClick();
        assertEquals(1, Preferences.getAdClickCountCurrent());

        assertFalse(AdViews.shouldShowAd());
        // With clicks cleared but shows at their cap of 2, ads stay off through the other cap.
        Preferences.setAdClickCountCurrent(0);
        Preferences.setAdShowCountCurrent(2);
        assertFalse(AdViews.shouldShowAd());
        // Two capped checks yet only one report, with the flag recording that it was sent.
        assertEquals(1, reports());
        assertTrue(Preferences.getBoolean("IS_REPORT_AD_LIMITED", false));
    }

    @Test
    public void countersResetOnFirstStartOfNewDay() throws Exception {
        Preferences.setAdShowCountCurrent(20);
        Preferences.setAdClickCountCurrent(5);
        // Counts the test expects to be over the caps; this first check sends the day's report.
        AdViews.shouldShowAd();
        // A start on the same day keeps the counts.
        restartApp();
        assertFalse(AdViews.shouldShowAd());

        // Moving the clear time back a full day makes the next start count as a new day.
        Preferences.setAdClearTime(System.currentTimeMillis() - 24 * 60 * 60 * 1000);
        restartApp();
        assertEquals(0, Preferences.getAdShowCountCurrent());
        assertEquals(0, Preferences.getAdClickCountCurrent());
        assertTrue(AdViews.shouldShowAd());
        // The clear time was set to the moment of that start, within a minute.
        assertTrue(System.currentTimeMillis() - Preferences.getAdClearTime() < 60 * 1000);
        // The next day's cap is reported again.
        Preferences.setAdShowCountCurrent(20);
        AdViews.shouldShowAd();
        // The second report comes from the new day, the first from the check before the restarts.
        assertEquals(2, reports());
    }

    private void restartApp() throws Exception {
        // Runs the application's onCreate again, as a cold start would, then waits for AppState's
        // start-up fetches.
        RuntimeEnvironment.getApplication().onCreate();
        AppState.awaitStartFetches();
    }

    private static int reports() {
        // Counts entries under the FirebaseAnalytics tag whose message starts with
        // repeated_ad_click.
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAnalytics")) {
            if (item.msg.startsWith("repeated_ad_click ")) {
                count++;
            }
        }
        return count;
    }
}
