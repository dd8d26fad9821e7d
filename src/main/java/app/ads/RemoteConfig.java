/*
 * Downloads a JSON ad configuration on a background thread and copies its fields into Preferences,
 * where the other ad classes read them. fetchConfig starts a new thread on each call, makes a
 * blocking HTTP GET, and retries once after a response that is not successful or an I/O error.
 * applyConfig parses the body and writes each setting, using a default when a key is missing. Ad
 * unit lists are stored as the text of their JSON arrays, and "[]" stands for an absent list.
 */
package app.ads;

import android.text.TextUtils;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONObject;

import app.config.Preferences;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class RemoteConfig {

    /**
     * Null or empty text leaves every stored setting unchanged. Text that is not a JSON object
     * throws in the constructor and is caught before anything is written. An exception later on
     * stops the writes at that point and keeps the values already stored.
     */
    private void applyConfig(String json) {
        if (TextUtils.isEmpty(json)) {
            return;
        }
        try {
            JSONObject object = new JSONObject(json);
            // optBoolean, optInt and optString return the fallback when a key is absent or can't
            // be converted. For example, "skipAdTime":"x" stores 4, while "skipAdTime":"7" stores
            // 7.
            Preferences.putBoolean("SPLASH_NATIVE_AD_SHOW_TIMER", object.optBoolean("splashAdShowTimer", false));
            Preferences.setConnectedAdWaitTime(object.optInt("connectedAdWaitTime", 15000));
            Preferences.setSkipAdTime(object.optInt("skipAdTime", 4));
            Preferences.setAdmobId(object.optString("admobId", ""));
            // The array is stored as its JSON text, such as ["a","b"]. When the key is missing or
            // isn't an array, "[]" is stored, so readers of these lists get parseable text.
            JSONArray splashIdsArray = object.optJSONArray("splashIds");
            if (splashIdsArray != null) {
                Preferences.setSplashId(splashIdsArray.toString());
            } else {
                Preferences.setSplashId("[]");
            }
            JSONArray splashOpenIdsArray = object.optJSONArray("splashOpenIds");
            if (splashOpenIdsArray != null) {
                Preferences.setSplashOpenId(splashOpenIdsArray.toString());
            } else {
                Preferences.setSplashOpenId("[]");
            }
            JSONArray splashInIdsArray = object.optJSONArray("splashInIds");
            if (splashInIdsArray != null) {
                Preferences.setSplashInId(splashInIdsArray.toString());
            } else {
                Preferences.setSplashInId("[]");
            }

            // The key names and setter names don't line up: reliveIds is stored with setReliveInId
            // and reliveInIds with setReliveInRealId.
            JSONArray reliveIdsArray = object.optJSONArray("reliveIds");
            if (reliveIdsArray != null) {
                Preferences.setReliveInId(reliveIdsArray.toString());
            } else {
                Preferences.setReliveInId("[]");
            }

            JSONArray reliveInIdsArray = object.optJSONArray("reliveInIds");
            if (reliveInIdsArray != null) {
                Preferences.setReliveInRealId(reliveInIdsArray.toString());
            } else {
                Preferences.setReliveInRealId("[]");
            }

            JSONArray reliveOpenIdsArray = object.optJSONArray("reliveOpenIds");
            if (reliveOpenIdsArray != null) {
                Preferences.setReliveOpenId(reliveOpenIdsArray.toString());
            } else {
                Preferences.setReliveOpenId("[]");
            }

            JSONArray connectedInIdsArray = object.optJSONArray("connectedInIds");
            if (connectedInIdsArray != null) {
                Preferences.setConnectedInId(connectedInIdsArray.toString());
            } else {
                Preferences.setConnectedInId("[]");
            }
            // connectedInRealIds is stored with setConnectedId, while connectedInIds above goes to
            // setConnectedInId.
            JSONArray connectedInRealIdsArray = object.optJSONArray("connectedInRealIds");
            if (connectedInRealIdsArray != null) {
                Preferences.setConnectedId(connectedInRealIdsArray.toString());
            } else {
                Preferences.setConnectedId("[]");
            }

            // A single ad unit string, not a list, which AdManager.loadInterstitial reads. A
            // missing key stores an empty id.
            Preferences.setConPageBackAdId(object.optString("conPageBackId", ""));

            JSONArray conPageIdsArray = object.optJSONArray("conPageIds");
            if (conPageIdsArray != null) {
                Preferences.setConPageAdId(conPageIdsArray.toString());
            } else {
                Preferences.setConPageAdId("[]");
            }

            JSONArray disConnectInIdsArray = object.optJSONArray("disConnectInIds");
            if (disConnectInIdsArray != null) {
                Preferences.setDisconnectedInId(disConnectInIdsArray.toString());
            } else {
                Preferences.setDisconnectedInId("[]");
            }
            // disConnectInIds goes to setDisconnectedInId and disConnectInRealIds to
            // setDisconnectInId.
            JSONArray disConnectInRealIdsArray = object.optJSONArray("disConnectInRealIds");
            if (disConnectInRealIdsArray != null) {
                Preferences.setDisconnectInId(disConnectInRealIdsArray.toString());
            } else {
                Preferences.setDisconnectInId("[]");
            }

            JSONArray rewardIdsArray = object.optJSONArray("rewardIds");
            if (rewardIdsArray != null) {
                Preferences.setRewardId(rewardIdsArray.toString());
            } else {
                Preferences.setRewardId("[]");
            }

            JSONArray testSpeedInIdsArray = object.optJSONArray("testSpeedInIds");
            if (testSpeedInIdsArray != null) {
                Preferences.setTestSpeedInId(testSpeedInIdsArray.toString());
            } else {
                Preferences.setTestSpeedInId("[]");
            }
            JSONArray testSpeedResultIdsArray = object.optJSONArray("testSpeedResultIds");
            if (testSpeedResultIdsArray != null) {
                Preferences.setTestSpeedResultId(testSpeedResultIdsArray.toString());
            } else {
                Preferences.setTestSpeedResultId("[]");
            }


            // A missing homeId falls back to a built-in ad unit string rather than to an empty
            // one.
            Preferences.setHomeAdId(object.optString("homeId", "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX"));

            Preferences.setAdCanBack(object.optBoolean("adCanBack", true));
            Preferences.setAllowProxySelf(object.optBoolean("allowProxySelf", true));

            // Values outside 1 to 4 make AdViews.createNativeAdView fall back to layout 1.
            Preferences.setNativeAdLayout(object.optInt("nativeAdLayout", 1));
            Preferences.putInt("SPLASH_AD_STEP", object.optInt("splashAdStep", 3));
            Preferences.putInt("DISCON_AD_STEP", object.optInt("disAdStep", 3));
            Preferences.putBoolean("SPLASH_ENABLE", object.optBoolean("splashAdEnable", false));
            Preferences.putBoolean("CONNECTED_ENABLE", object.optBoolean("connectedAdEnableNew", false));
            // ActivityTracker reads RELIVE_ENABLE before posting a ReliveAdEvent. All of these
            // enable flags default to false, so a config without them turns those ads off.
            Preferences.putBoolean("RELIVE_ENABLE", object.optBoolean("reliveAdEnableNew", false));
            Preferences.putBoolean("con_page_back_enable", object.optBoolean("conPageBackAdEnableNew", false));
            Preferences.putBoolean("con_page_enable", object.optBoolean("conPageAdEnable", false));
            Preferences.putBoolean("home_enable", object.optBoolean("homeAdEnable", false));
            Preferences.putBoolean("disconnected_enable", object.optBoolean("disConnectedAdEnableNew", false));
            Preferences.setChinaIp(object.optBoolean("chinaIp", false));
            Preferences.putBoolean("in_china", object.optBoolean("inChina", false));

            // AdViews.shouldShowAd compares the stored counters with these limits; the defaults
            // allow 20 shows and 5 clicks.
            Preferences.setAdShowCount(object.optInt("adShowCount", 20));
            Preferences.setAdClickCount(object.optInt("adClickCount", 5));

            // aid has no fallback: if it is absent, the stored list is left as it was.
            JSONArray aidArray = object.optJSONArray("aid");
            if (aidArray != null) {
                Preferences.setAid(aidArray.toString());
            }
            Preferences.setAdOpenTypeSplash(object.optInt("adOpenTypeSplash", 1));
            Preferences.setAdOpenTypeHotstart(object.optInt("adOpenTypeHotStart", 1));
            Preferences.setConnectedAdType(object.optInt("connectedAdType", 0));
            Preferences.setDisconnectAdType(object.optInt("disConnectAdType", 0));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each call starts its own thread with its own retry count, and fetches running at the same
     * time write Preferences in whatever order they finish.
     */
    public void fetchConfig() {
        new Thread() {
            // Held per thread, so each fetch makes at most two requests: the first try and one
            // retry.
            private int retryCount;

            private void requestConfig(String url) {
                // execute() blocks until the response arrives, so this has to run on the
                // background thread and not on the main thread.
                OkHttpClient client = new OkHttpClient();

                // The header set is empty, so the request carries only what OkHttp adds itself.
                Headers headers = new Headers.Builder().build();
                Request.Builder builder = new Request.Builder();
                builder.url(url);
                builder.headers(headers);
                Request request = builder.build();

                try {
                    Response response = client.newCall(request).execute();
                    // A response for which isSuccessful() is false and an IOException both lead to a
                    // single retry on the same URL. Other exceptions are not caught here.
                    if (response.isSuccessful()) {
                        // The whole body is read into a string, and applyConfig runs on this
                        // background thread.
                        String content = response.body().string();
                        applyConfig(content);
                    } else {
                        response.close();
                        // Retry once on failure
                        if (retryCount < 1) {
                            retryCount++;
                            // The retry is a recursive call made with retryCount already at 1, so
                            // a second failure ends without another request and the stored config
                            // stays as it was.
                            requestConfig("https://cloud-config.example/getCloudConfig");
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    if (retryCount < 1) {
                        retryCount++;
                        requestConfig("https://cloud-config.example/getCloudConfig");
                    }
                }
            }

            @Override
            public void run() {
                super.run();
                requestConfig("https://cloud-config.example/getCloudConfig");
            }
        }.start();
    }
}
