/*
 * Checks how coins are earned and spent, all counted through the "COINS" preference. It covers the
 * reward buttons of CoinRewardActivity, the exchanges on it and on MoreExchangeA, the two prize
 * wheels and the redeem rules page. Each test builds its screen with start(), clicks views, and
 * sometimes advances the main looper clock so animations and posted work finish. It then reads
 * preferences and the latest dialog or toast. setUp must run before every test, because the
 * singletons and preferences otherwise carry over from earlier tests.
 */
package com.cyveria.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyveria.vpn.activity.CoinRewardActivity;
import com.cyveria.vpn.activity.GCoinsRedeemRuleActivity;
import com.cyveria.vpn.activity.GCoinsWheelActivity;
import com.cyveria.vpn.activity.LuckyWheelActivity;
import com.cyveria.vpn.activity.MoreExchangeA;
import com.cyveria.vpn.ad.NativeAdManager;
import com.cyveria.vpn.ad.RewardedAdManager;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

import app.config.Preferences;

@RunWith(RobolectricTestRunner.class)
public class CoinsTest {

    /**
     * Prize for each of the eight 45-degree slots, indexed as the formula in
     * coinWheelSpinUsesChanceAndCreditsSlotPrize computes them. With rotation 0 that formula gives
     * slot 0, the first prize.
     */
    private static final int[] WHEEL_PRIZES = {50, 150, 300, 0, 20, 100, 200, 0};
    /**
     * 86,400,000 ms. The trailing L makes it a long, so 56 * DAY (4,838,400,000) does not overflow
     * int.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    @Before
    public void setUp() throws Exception {
        // Runs first, so the start-up fetches finish and the singletons are cleared before this
        // test writes any preferences.
        AppState.reset();
        // The tips dialog of a first visit is not what these tests look at.
        Preferences.putBoolean("HAS_SHOW_GCOINS_TIPS", true);
    }

    /**
     * setup() runs create, start and resume. The idle then runs anything the activity posted to
     * the main looper while starting, before the test inspects it.
     */
    private static <T extends Activity> T start(Class<T> type) {
        T activity = Robolectric.buildActivity(type).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * A store with no "COINS" entry counts as 0, which is the balance every test begins from
     * unless it puts one.
     */
    private static int coins() {
        return Preferences.getInt("COINS", 0);
    }

    /**
     * Reads the platform message view, which exists for dialogs built with a plain message.
     */
    private static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void watchedVideoAddsCoinsAndShowsDialog() {
        CoinRewardActivity activity = start(CoinRewardActivity.class);
        activity.findViewById(R.id.button3).performClick();
        // Runs the work the click posted, so the coins and the dialog are checked after it lands.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(500, coins());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The earned amount equals the new total only because the balance started at 0.
        assertEquals(activity.getString(R.string.coin_earned, 500), message(dialog));
        assertEquals("500", ((TextView) activity.findViewById(R.id.coins_count)).getText().toString());
    }

    @Test
    public void videoClosedBeforeRewardAddsNothing() {
        // The manager's private list is replaced through reflection, so the button can only show
        // this fake. The fake reports itself loaded, then opens and closes without granting the
        // reward.
        CoinRewardActivity activity = start(CoinRewardActivity.class);
        // A video the user leaves early: opened, then closed, with no reward in between.
        List<RewardedAd> ads = ReflectionHelpers.getField(RewardedAdManager.getInstance(), "ads");
        ads.clear();
        ads.add(new RewardedAd(activity, "unit") {
            @Override
            public boolean isLoaded() {
                return true;
            }

            @Override
            public void show(Activity a, RewardedAdCallback callback) {
                callback.onRewardedAdOpened();
                callback.onRewardedAdClosed();
            }
        });
        activity.findViewById(R.id.button3).performClick();

        // No idle is needed here. The fake calls back inside show(), and the test expects the
        // balance and the toast to be final by then.
        assertEquals(0, coins());
        assertEquals(activity.getString(R.string.coin_no_reward), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void closedImageAdAddsCoins() {
        CoinRewardActivity activity = start(CoinRewardActivity.class);
        activity.findViewById(R.id.button6).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The image ad on button6 is worth 100, against 500 for the video.
        assertEquals(100, coins());
        assertEquals(activity.getString(R.string.coin_earned, 100), message(ShadowAlertDialog.getLatestAlertDialog()));
    }

    @Test
    public void oneDayExchangeWorksOnce() {
        // 1200 coins start here, and 700 remain after the one-day exchange, so that exchange costs
        // 500.
        Preferences.putInt("COINS", 1200);
        CoinRewardActivity activity = start(CoinRewardActivity.class);
        View button = activity.findViewById(R.id.button1);
        assertEquals(View.VISIBLE, button.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.exchange_date).getVisibility());

        button.performClick();

        assertEquals(700, coins());
        assertEquals(View.GONE, button.getVisibility());
        long expiry = Preferences.getLong("FAST_SERVER_EXPIRED_DATE", 0);
        // The one-minute tolerance absorbs the time between the click and this check.
        assertTrue(Math.abs(expiry - System.currentTimeMillis() - DAY) < 60000);
        TextView date = activity.findViewById(R.id.exchange_date);
        assertEquals(View.VISIBLE, date.getVisibility());
        assertEquals(activity.getString(R.string.coin_expires, new java.text.SimpleDateFormat("MM-dd-yyyy").format(expiry)),
                date.getText().toString());
        // A later visit no longer offers it.
        assertEquals(View.GONE, start(CoinRewardActivity.class).findViewById(R.id.button1).getVisibility());
    }

    @Test
    public void exchangeWithoutEnoughCoinsChangesNothing() {
        // Going by the unchanged balance and the unset expiry, 1999 is below what button2 costs.
        Preferences.putInt("COINS", 1999);
        CoinRewardActivity activity = start(CoinRewardActivity.class);
        activity.findViewById(R.id.button2).performClick();

        assertEquals(1999, coins());
        assertEquals(0, Preferences.getLong("FAST_SERVER_EXPIRED_DATE", 0));
        assertEquals(View.GONE, activity.findViewById(R.id.exchange_date).getVisibility());
    }

    @Test
    public void moreExchangeItemsSpendTheirPrices() {
        // 70000 covers all five prices: 2000 + 5000 + 10000 + 18000 + 30000 = 65000, leaving 5000
        // at the end.
        Preferences.putInt("COINS", 70000);
        MoreExchangeA activity = start(MoreExchangeA.class);
        int[] items = {R.id.item_1, R.id.item_2, R.id.item_3, R.id.item_4, R.id.item_5};
        int[] prices = {2000, 5000, 10000, 18000, 30000};
        int left = 70000;
        for (int i = 0; i < items.length; i++) {
            activity.findViewById(items[i]).performClick();
            left -= prices[i];
            assertEquals(left, coins());
        }
        // 1 + 3 + 7 + 15 + 30 days.
        long expiry = Preferences.getLong("FAST_SERVER_EXPIRED_DATE", 0);
        // The expiry reaches 56 days, the sum of all five purchases. Each purchase therefore
        // extends the stored expiry rather than restarting it from now.
        assertTrue(Math.abs(expiry - System.currentTimeMillis() - 56 * DAY) < 60000);
    }

    @Test
    public void coinWheelSpinUsesChanceAndCreditsSlotPrize() {
        // Loads the native ad before the wheel screen exists, and idles so the load completes.
        NativeAdManager.getInstance().load(null);
        shadowOf(Looper.getMainLooper()).idle();
        GCoinsWheelActivity activity = start(GCoinsWheelActivity.class);
        // The native ad loaded before is placed under the wheel.
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.native_main)).getChildCount());
        activity.findViewById(R.id.go_bn).performClick();
        // A tap while the wheel turns is ignored.
        activity.findViewById(R.id.go_bn).performClick();
        // Chances default to 3. The first tap uses one, and the ignored second tap uses none.
        assertEquals(2, Preferences.getInt("GCOINS_WHEEL_LEFT_TIMES", 3));
        assertEquals(activity.getString(R.string.coin_chances_left, 2),
                ((TextView) activity.findViewById(R.id.spin_chances)).getText().toString());

        // Moves the looper clock forward 4.1 seconds so the spin animation ends and its result is
        // delivered.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4100));

        // The slot under the pointer at the top once the wheel has stopped.
        float rotation = activity.findViewById(R.id.luckpan_layout).getRotation();
        // Maps the final rotation back to the slot under the pointer. For 1530 degrees: 1530 % 360
        // = 90, 360 - 90 = 270, 270 / 45 = 6, so slot 6 with prize 200. For 1 degree: 359 / 45 =
        // 7.98, which rounds to 8, and % 8 gives 0.
        int slot = Math.round(((360 - rotation % 360) % 360) / 45) % 8;
        assertEquals(WHEEL_PRIZES[slot], coins());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void coinWheelWithoutChancesOpensTicketDialog() {
        // With no chances left, the test expects a ticket dialog instead of a spin, so the
        // rotation, coins and count all stay as they were.
        Preferences.putInt("GCOINS_WHEEL_LEFT_TIMES", 0);
        GCoinsWheelActivity activity = start(GCoinsWheelActivity.class);
        float rotation = activity.findViewById(R.id.luckpan_layout).getRotation();
        activity.findViewById(R.id.go_bn).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4100));

        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // A delta of 0 demands the exact rotation the wheel had before the tap.
        assertEquals(rotation, activity.findViewById(R.id.luckpan_layout).getRotation(), 0);
        assertEquals(0, coins());
        assertEquals(0, Preferences.getInt("GCOINS_WHEEL_LEFT_TIMES", 3));
    }

    @Test
    public void luckyWheelSpinCreditsItsPrize() {
        LuckyWheelActivity activity = start(LuckyWheelActivity.class);
        activity.findViewById(R.id.btn_bottom).performClick();
        assertEquals(2, Preferences.getInt("LUCKY_WHEEL_LEFT_TIMES", 3));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4100));

        int prize = coins();
        // The expected message depends on the prize: 0 selects the no-prize text, and any other
        // amount is formatted into the prize text.
        String expected = prize > 0 ? activity.getString(R.string.coin_prize, prize) : activity.getString(R.string.coin_no_prize);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(expected, message(dialog));
        assertEquals(String.valueOf(prize), ((TextView) activity.findViewById(R.id.tv_coin_count)).getText().toString());

        // Its button asks for another paid spin.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The positive button starts another spin, which takes a second chance from the count.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, Preferences.getInt("LUCKY_WHEEL_LEFT_TIMES", 3));
    }

    @Test
    public void wheelsLeftMidSpinShowNoResult() {
        // Both wheels are finished while still turning. Once the clock passes the spin time,
        // neither may create a result dialog.
        GCoinsWheelActivity coinWheel = start(GCoinsWheelActivity.class);
        coinWheel.findViewById(R.id.go_bn).performClick();
        coinWheel.finish();
        LuckyWheelActivity luckyWheel = start(LuckyWheelActivity.class);
        luckyWheel.findViewById(R.id.btn_bottom).performClick();
        luckyWheel.finish();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4100));

        // Null means no alert dialog was created at all during this test.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void redeemRulesShowTheTable() {
        GCoinsRedeemRuleActivity activity = start(GCoinsRedeemRuleActivity.class);
        CharSequence rule = ((TextView) activity.findViewById(R.id.rule)).getText();
        assertTrue(rule.toString().contains("2000 = 1 day"));
        assertTrue(rule.toString().contains("30000 = 30 days"));
        // The rule text must carry exactly five ImageSpans besides the listed prices.
        assertEquals(5, ((Spanned) rule).getSpans(0, rule.length(), ImageSpan.class).length);
        assertTrue(((TextView) activity.findViewById(R.id.title)).getText().toString()
                .contains(activity.getString(R.string.redeem_rules)));
        // The page must still be open after setup.
        assertFalse(activity.isFinishing());
    }
}
