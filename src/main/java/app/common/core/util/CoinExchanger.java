package app.common.core.util;

import app.config.Preferences;

/**
 * Coin balance ("COINS") and the fast-server time it buys ("FAST_SERVER_EXPIRED_DATE", a time in
 * milliseconds, 0 before the first exchange).
 */
public class CoinExchanger {

    public static void addCoins(int count) {
        Preferences.putInt("COINS", Preferences.getInt("COINS", 0) + count);
    }

    /**
     * Spends cost coins for the days that price buys, counted from the current expiry or from now
     * once it has passed. Returns false and changes nothing when the balance is short.
     */
    public static boolean exchange(int cost) {
        int coins = Preferences.getInt("COINS", 0);
        if (coins < cost) {
            return false;
        }
        int days;
        if (cost >= 30000) {
            days = 30;
        } else if (cost >= 18000) {
            days = 15;
        } else if (cost >= 10000) {
            days = 7;
        } else if (cost >= 5000) {
            days = 3;
        } else {
            days = 1;
        }
        Preferences.putInt("COINS", coins - cost);
        if (!isUnlimited()) {
            long base = Math.max(System.currentTimeMillis(), Preferences.getLong("FAST_SERVER_EXPIRED_DATE", 0));
            Preferences.putLong("FAST_SERVER_EXPIRED_DATE", base + days * 24 * 60 * 60 * 1000L);
        }
        return true;
    }

    /**
     * Groups the digits, e.g. "12500" gives "12,500".
     */
    public static String formatCoins(String coins) {
        return String.format("%,d", Long.parseLong(coins));
    }

    /**
     * An expiry of Long.MAX_VALUE never runs out.
     */
    public static boolean isUnlimited() {
        return Preferences.getLong("FAST_SERVER_EXPIRED_DATE", 0) == Long.MAX_VALUE;
    }
}
