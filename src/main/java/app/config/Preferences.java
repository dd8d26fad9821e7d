package app.config;

import android.app.Application;

/**
 * Static accessors over the "vpn_preference" file opened with mode 0, which is private.
 * application must be set before any call. A missing key returns the given default, and a key
 * stored with another type makes the getter throw ClassCastException.
 */
public class Preferences {
    public static Application application;

    public static String getSplashId() {
        // The default "[]" is the text of an empty JSON array, the same default most of the id
        // keys use.
        return getString2("splash_id", "[]");
    }

    public static void setSplashId(String path) {
        putString2("splash_id", path);
    }

    public static String getRewardId() {
        return getString2("reward_id", "[]");
    }

    public static void setRewardId(String path) {
        putString2("reward_id", path);
    }

    public static int getSkipAdTime() {
        return getInt2("skip_ad_time", 4);
    }

    public static void setSkipAdTime(int time) {
        putInt2("skip_ad_time", time);
    }

    /**
     * commit writes synchronously and blocks the calling thread until the write finishes, unlike
     * apply.
     */
    public static void putLong2(String key, long value) {
        application.getSharedPreferences("vpn_preference", 0).edit().putLong(key, value).commit();
    }

    public static int getNativeAdLayout() {
        return getInt2("native_ad_layout", 1);
    }

    /**
     * The parameter is named vpnNum but the value is stored as native_ad_layout.
     */
    public static void setNativeAdLayout(int vpnNum) {
        putInt2("native_ad_layout", vpnNum);
    }

    /**
     * There is no matching getter, so admob_id is read through getString2.
     */
    public static void setAdmobId(String vpnId) {
        putString2("admob_id", vpnId);
    }

    public static void putString2(String key, String value) {
        application.getSharedPreferences("vpn_preference", 0).edit().putString(key, value).commit();
    }

    public static String getString2(String key, String defValue) {
        return application.getSharedPreferences("vpn_preference", 0).getString(key, defValue);
    }

    public static void putInt2(String key, int value) {
        application.getSharedPreferences("vpn_preference", 0).edit().putInt(key, value).commit();
    }

    public static int getInt2(String key, int defValue) {
        return application.getSharedPreferences("vpn_preference", 0).getInt(key, defValue);
    }

    public static long getLong2(String key, long defValue) {
        return application.getSharedPreferences("vpn_preference", 0).getLong(key, defValue);
    }

    public static void putBoolean2(String key, boolean value) {
        application.getSharedPreferences("vpn_preference", 0).edit().putBoolean(key, value).commit();
    }

    public static boolean getBoolean2(String key, boolean defValue) {
        return application.getSharedPreferences("vpn_preference", 0).getBoolean(key, defValue);
    }

    public static void setUid(String vpnUid) {
        putString2("uid", vpnUid);
    }

    public static String getUid() {
        return getString2("uid", "");
    }

    public static boolean isAdCanBack() {
        return getBoolean2("ad_can_back", false);
    }

    public static void setAdCanBack(boolean canBack) {
        putBoolean2("ad_can_back", canBack);
    }

    public static long getAdClearTime() {
        return getLong2("ad_clear_time", 0);
    }

    public static void setAdClearTime(long time) {
        putLong2("ad_clear_time", time);
    }

    /**
     * There is no matching getter, so china_ip is read through getBoolean2.
     */
    public static void setChinaIp(boolean isChinaIp) {
        putBoolean2("china_ip", isChinaIp);
    }

    public static int getAdOpenTypeHotstart() {
        return getInt2("ad_open_type_hotstart", 0);
    }

    public static void setAdOpenTypeHotstart(int adOpenTypeHotstart) {
        putInt2("ad_open_type_hotstart", adOpenTypeHotstart);
    }

    public static int getAdOpenTypeSplash() {
        return getInt2("ad_open_type_splash", 1);
    }

    public static void setAdOpenTypeSplash( int adOpenTypeSplash) {
        putInt2("ad_open_type_splash", adOpenTypeSplash);
    }

    public static int getAdShowCount() {
        // The _current keys are separate entries that start at 0; their setters do not change
        // ad_show_count or ad_click_count.
        return getInt2("ad_show_count", 20);
    }

    public static void setAdShowCount(int adShowCount) {
        putInt2("ad_show_count", adShowCount);
    }

    public static int getAdShowCountCurrent() {
        return getInt2("ad_show_count_current", 0);
    }

    public static void setAdShowCountCurrent(int adShowCountCurrent) {
        putInt2("ad_show_count_current", adShowCountCurrent);
    }

    public static int getAdClickCount() {
        return getInt2("ad_click_count", 5);
    }

    public static void setAdClickCount(int adClickCount) {
        putInt2("ad_click_count", adClickCount);
    }

    public static int getAdClickCountCurrent() {
        return getInt2("ad_click_count_current", 0);
    }

    public static void setAdClickCountCurrent(int adClickCountCurrent) {
        putInt2("ad_click_count_current", adClickCountCurrent);
    }

    public static boolean isAllowProxySelf() {
        // This flag defaults to true, unlike ad_can_back.
        return getBoolean2("allow_proxy_self", true);
    }

    public static void setAllowProxySelf(boolean allowProxySelf) {
        putBoolean2("allow_proxy_self", allowProxySelf);
    }

    public static String getSplashOpenId() {
        return getString2("splash_open_id", "[]");
    }

    public static void setSplashOpenId(String splashOpenId) {
        putString2("splash_open_id", splashOpenId);
    }

    public static String getSplashInId() {
        return getString2("splash_in_id", "[]");
    }

    public static void setSplashInId(String splashInId) {
        putString2("splash_in_id", splashInId);
    }

    public static String getTestSpeedInId() {
        // This key is upper case; stored keys must match exactly, so changing its case reads a
        // different entry.
        return getString2("TESTSPEED_IN_ID", "[]");
    }

    public static void setTestSpeedInId(String splashInId) {
        putString2("TESTSPEED_IN_ID", splashInId);
    }

    public static String getTestSpeedResultId() {
        return getString2("TESTSPEED_RESULT_ID", "[]");
    }

    public static void setTestSpeedResultId(String testSpeedResultId) {
        putString2("TESTSPEED_RESULT_ID", testSpeedResultId);
    }

    public static String getReliveInId() {
        return getString2("relive_in_id", "[]");
    }

    public static void setReliveInId(String reliveInId) {
        putString2("relive_in_id", reliveInId);
    }

    public static String getReliveInRealId() {
        return getString2("relive_in_real_id", "[]");
    }

    public static void setReliveInRealId(String reliveInRealId) {
        putString2("relive_in_real_id", reliveInRealId);
    }

    public static String getReliveOpenId() {
        return getString2("relive_open_id", "[]");
    }

    public static void setReliveOpenId(String reliveOpenId) {
        putString2("relive_open_id", reliveOpenId);
    }

    public static String getConnectedInId() {
        return getString2("connected_in_id", "[]");
    }

    public static void setConnectedInId(String splashInId) {
        putString2("connected_in_id", splashInId);
    }

    public static String getConnectedId() {
        return getString2("connected_id", "[]");
    }

    public static void setConnectedId(String splashInId) {
        putString2("connected_id", splashInId);
    }

    public static String getConPageAdId() {
        return getString2("con_page_ad_id", "[]");
    }

    public static void setConPageAdId(String conPageAdId) {
        putString2("con_page_ad_id", conPageAdId);
    }

    public static String getConPageBackAdId() {
        // This id defaults to an empty string, not "[]", so a caller parsing it as a JSON array
        // gets nothing to parse.
        return getString2("con_page_back_ad_id", "");
    }

    public static void setConPageBackAdId(String conPageBackAdId) {
        putString2("con_page_back_ad_id", conPageBackAdId);
    }

    public static String getDisconnectedInId() {
        return getString2("disconnected_in_id", "[]");
    }

    public static void setDisconnectedInId(String inId) {
        putString2("disconnected_in_id", inId);
    }

    public static String getDisconnectInId() {
        return getString2("disconnect_in_id", "[]");
    }

    public static void setDisconnectInId(String inId) {
        putString2("disconnect_in_id", inId);
    }

    public static String getHomeAdId() {
        return getString2("home_ad_id", "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
    }

    public static void setHomeAdId(String homeAdId) {
        putString2("home_ad_id", homeAdId);
    }

    public static int getConnectedAdWaitTime() {
        return getInt2("connected_ad_wait_time", 15000);
    }

    public static void setConnectedAdWaitTime(int connectedAdWaitTime) {
        putInt2("connected_ad_wait_time", connectedAdWaitTime);
    }

    public static int getConnectedAdType() {
        return getInt2("connected_ad_type", 0);
    }

    public static void setConnectedAdType(int connectedAdType) {
        putInt2("connected_ad_type", connectedAdType);
    }

    public static int getDisconnectAdType() {
        return getInt2("disconnect_ad_type", 0);
    }

    public static void setDisconnectAdType(int disconnectAdType) {
        putInt2("disconnect_ad_type", disconnectAdType);
    }

    public static String getAid() {
        return getString2("aid", "[]");
    }

    public static void setAid(String splashInId) {
        putString2("aid", splashInId);
    }
}
