/*
 * Stores ad unit ids, ad display limits and counters, and user and proxy flags, each behind a
 * typed getter and setter with a fixed default.
 */
package app.config;

import android.app.Application;
import android.content.Context;

/**
 * Static accessors over the private "vpn_preference" file.
 * application must be set before any call. A missing key returns the given default, and a key
 * stored with another type makes the getter throw ClassCastException.
 */
public class Preferences {
    /**
     * Every accessor opens the file through this field, so a call made while it is still null
     * fails with NullPointerException.
     */
    public static Application application;

    public static String getSplashId() {
        // Id getters of this kind return the text "[]" rather than null when the key was never
        // written.
        return getString("splash_id", "[]");
    }

    public static void setSplashId(String splashId) {
        putString("splash_id", splashId);
    }

    public static String getRewardId() {
        return getString("reward_id", "[]");
    }

    public static void setRewardId(String rewardId) {
        putString("reward_id", rewardId);
    }

    public static int getSkipAdTime() {
        // Defaults to 4 when skip_ad_time was never written.
        return getInt("skip_ad_time", 4);
    }

    public static void setSkipAdTime(int time) {
        putInt("skip_ad_time", time);
    }

    public static void putLong(String key, long value) {
        // commit writes synchronously on the calling thread, and its success flag is not passed
        // back to the caller.
        application.getSharedPreferences("vpn_preference", Context.MODE_PRIVATE).edit().putLong(key, value).commit();
    }

    public static int getNativeAdLayout() {
        // Defaults to 1 when unset.
        return getInt("native_ad_layout", 1);
    }

    public static void setNativeAdLayout(int nativeAdLayout) {
        putInt("native_ad_layout", nativeAdLayout);
    }

    /**
     * There is no matching getter, so admob_id is read through getString.
     */
    public static void setAdmobId(String admobId) {
        putString("admob_id", admobId);
    }

    /**
     * Every setter in the class goes through one of the four put methods, so all writes here are
     * synchronous commits.
     */
    public static void putString(String key, String value) {
        application.getSharedPreferences("vpn_preference", Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    public static String getString(String key, String defValue) {
        // getSharedPreferences hands back the same instance for a given name within the process,
        // so repeated calls here are lookups rather than fresh file loads.
        return application.getSharedPreferences("vpn_preference", Context.MODE_PRIVATE).getString(key, defValue);
    }

    public static void putInt(String key, int value) {
        application.getSharedPreferences("vpn_preference", Context.MODE_PRIVATE).edit().putInt(key, value).commit();
    }

    public static int getInt(String key, int defValue) {
        return application.getSharedPreferences("vpn_preference", Context.MODE_PRIVATE).getInt(key, defValue);
    }

    public static long getLong(String key, long defValue) {
        return application.getSharedPreferences("vpn_preference", Context.MODE_PRIVATE).getLong(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        application.getSharedPreferences("vpn_preference", Context.MODE_PRIVATE).edit().putBoolean(key, value).commit();
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return application.getSharedPreferences("vpn_preference", Context.MODE_PRIVATE).getBoolean(key, defValue);
    }

    public static void setUid(String uid) {
        putString("uid", uid);
    }

    public static String getUid() {
        // An unset uid reads as empty text, not null.
        return getString("uid", "");
    }

    public static boolean isAdCanBack() {
        // Defaults to false when ad_can_back was never written.
        return getBoolean("ad_can_back", false);
    }

    public static void setAdCanBack(boolean canBack) {
        putBoolean("ad_can_back", canBack);
    }

    public static long getAdClearTime() {
        // Returns 0 until setAdClearTime has stored a value.
        return getLong("ad_clear_time", 0);
    }

    public static void setAdClearTime(long time) {
        putLong("ad_clear_time", time);
    }

    /**
     * There is no matching getter, so china_ip is read through getBoolean.
     */
    public static void setChinaIp(boolean isChinaIp) {
        putBoolean("china_ip", isChinaIp);
    }

    public static int getAdOpenTypeHotstart() {
        // The hot-start type defaults to 0, while the splash type below defaults to 1.
        return getInt("ad_open_type_hotstart", 0);
    }

    public static void setAdOpenTypeHotstart(int adOpenTypeHotstart) {
        putInt("ad_open_type_hotstart", adOpenTypeHotstart);
    }

    public static int getAdOpenTypeSplash() {
        return getInt("ad_open_type_splash", 1);
    }

    public static void setAdOpenTypeSplash( int adOpenTypeSplash) {
        putInt("ad_open_type_splash", adOpenTypeSplash);
    }

    public static int getAdShowCount() {
        // The limit defaults to 20 and its running count below defaults to 0; they are separate
        // keys, so resetting the count leaves the limit untouched.
        return getInt("ad_show_count", 20);
    }

    public static void setAdShowCount(int adShowCount) {
        putInt("ad_show_count", adShowCount);
    }

    public static int getAdShowCountCurrent() {
        return getInt("ad_show_count_current", 0);
    }

    public static void setAdShowCountCurrent(int adShowCountCurrent) {
        putInt("ad_show_count_current", adShowCountCurrent);
    }

    public static int getAdClickCount() {
        // The click limit defaults to 5 and its running count below defaults to 0.
        return getInt("ad_click_count", 5);
    }

    public static void setAdClickCount(int adClickCount) {
        putInt("ad_click_count", adClickCount);
    }

    public static int getAdClickCountCurrent() {
        return getInt("ad_click_count_current", 0);
    }

    public static void setAdClickCountCurrent(int adClickCountCurrent) {
        putInt("ad_click_count_current", adClickCountCurrent);
    }

    public static boolean isAllowProxySelf() {
        // Defaults to true, unlike ad_can_back, which defaults to false.
        return getBoolean("allow_proxy_self", true);
    }

    public static void setAllowProxySelf(boolean allowProxySelf) {
        putBoolean("allow_proxy_self", allowProxySelf);
    }

    public static String getSplashOpenId() {
        return getString("splash_open_id", "[]");
    }

    public static void setSplashOpenId(String splashOpenId) {
        putString("splash_open_id", splashOpenId);
    }

    public static String getSplashInId() {
        return getString("splash_in_id", "[]");
    }

    public static void setSplashInId(String splashInId) {
        putString("splash_in_id", splashInId);
    }

    public static String getTestSpeedInId() {
        // These two keys are upper case, unlike most keys in this file, so reading them through
        // getString needs the exact spelling TESTSPEED_IN_ID or TESTSPEED_RESULT_ID.
        return getString("TESTSPEED_IN_ID", "[]");
    }

    public static void setTestSpeedInId(String testSpeedInId) {
        putString("TESTSPEED_IN_ID", testSpeedInId);
    }

    public static String getTestSpeedResultId() {
        return getString("TESTSPEED_RESULT_ID", "[]");
    }

    public static void setTestSpeedResultId(String testSpeedResultId) {
        putString("TESTSPEED_RESULT_ID", testSpeedResultId);
    }

    public static String getReliveInId() {
        return getString("relive_in_id", "[]");
    }

    public static void setReliveInId(String reliveInId) {
        putString("relive_in_id", reliveInId);
    }

    public static String getReliveInRealId() {
        // relive_in_id and relive_in_real_id are distinct keys with separate values.
        return getString("relive_in_real_id", "[]");
    }

    public static void setReliveInRealId(String reliveInRealId) {
        putString("relive_in_real_id", reliveInRealId);
    }

    public static String getReliveOpenId() {
        return getString("relive_open_id", "[]");
    }

    public static void setReliveOpenId(String reliveOpenId) {
        putString("relive_open_id", reliveOpenId);
    }

    public static String getConnectedInId() {
        return getString("connected_in_id", "[]");
    }

    public static void setConnectedInId(String connectedInId) {
        putString("connected_in_id", connectedInId);
    }

    public static String getConnectedId() {
        return getString("connected_id", "[]");
    }

    public static void setConnectedId(String connectedId) {
        putString("connected_id", connectedId);
    }

    public static String getConPageAdId() {
        return getString("con_page_ad_id", "[]");
    }

    public static void setConPageAdId(String conPageAdId) {
        putString("con_page_ad_id", conPageAdId);
    }

    public static String getConPageBackAdId() {
        // Defaults to empty text rather than the "[]" used by the id getters around it.
        return getString("con_page_back_ad_id", "");
    }

    public static void setConPageBackAdId(String conPageBackAdId) {
        putString("con_page_back_ad_id", conPageBackAdId);
    }

    public static String getDisconnectedInId() {
        // disconnected_in_id and disconnect_in_id are different keys; each getter reads and each
        // setter writes only its own.
        return getString("disconnected_in_id", "[]");
    }

    public static void setDisconnectedInId(String inId) {
        putString("disconnected_in_id", inId);
    }

    public static String getDisconnectInId() {
        return getString("disconnect_in_id", "[]");
    }

    public static void setDisconnectInId(String inId) {
        putString("disconnect_in_id", inId);
    }

    public static String getHomeAdId() {
        // Unlike the neighbouring ids, an unset key yields the literal shown here rather than
        // "[]".
        return getString("home_ad_id", "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
    }

    public static void setHomeAdId(String homeAdId) {
        putString("home_ad_id", homeAdId);
    }

    public static int getConnectedAdWaitTime() {
        // Defaults to 15000 when unset.
        return getInt("connected_ad_wait_time", 15000);
    }

    public static void setConnectedAdWaitTime(int connectedAdWaitTime) {
        putInt("connected_ad_wait_time", connectedAdWaitTime);
    }

    public static int getConnectedAdType() {
        // Both ad type getters here default to 0 and are stored under separate keys.
        return getInt("connected_ad_type", 0);
    }

    public static void setConnectedAdType(int connectedAdType) {
        putInt("connected_ad_type", connectedAdType);
    }

    public static int getDisconnectAdType() {
        return getInt("disconnect_ad_type", 0);
    }

    public static void setDisconnectAdType(int disconnectAdType) {
        putInt("disconnect_ad_type", disconnectAdType);
    }

    public static String getAid() {
        // Defaults to "[]" like the other id getters.
        return getString("aid", "[]");
    }

    public static void setAid(String aid) {
        putString("aid", aid);
    }
}
