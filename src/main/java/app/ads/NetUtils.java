/*
 * Static helpers for the app's networking and outside screens. parseServers turns the server JSON
 * into a ServerGroupBean, giving every entry a display name and a vip flag. pingGoogle times one
 * blocking HTTP request, and isNetworkAvailable asks the system for the active network.
 * isWhitelisted and isTestMode only read values already stored in Preferences. The sharing,
 * rating, feedback and FAQ helpers all go through one private startActivity, which adds the
 * new-task flag for non-activity contexts and swallows launch failures, so a missing handler does
 * nothing instead of crashing.
 */
package app.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;

import com.cyveria.vpn.R;
import com.cyveria.vpn.activity.FAQActivity;
import com.cyveria.vpn.activity.FeedBackActivity;
import com.cyveria.vpn.base.BaseApplication;
import com.cyveria.vpn.bean.ServerBean;
import com.cyveria.vpn.bean.ServerGroupBean;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

import app.config.Preferences;
import core.net.speed.model.LatencyResult;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class NetUtils {

    /**
     * A random UUID in its usual 36-character hyphenated form, so each call gives a different
     * value.
     */
    public static String randomUuid() {
        return UUID.randomUUID().toString();
    }

    /**
     * Reads {"servers":[...],"fallbackServers":[...]}. Absent lists or unreadable content give
     * empty lists, never null. Fallback servers are vip.
     */
    public static ServerGroupBean parseServers(String json) {
        ServerGroupBean group = new ServerGroupBean();
        // object stays null when the text is not valid JSON, so both lists below come back empty
        // rather than the parse failing.
        JSONObject object = null;
        try {
            object = new JSONObject(json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        group.setServers(parseServerList(object == null ? null : object.optJSONArray("servers"), false));
        group.setFallbackServers(parseServerList(object == null ? null : object.optJSONArray("fallbackServers"), true));
        return group;
    }

    private static List<ServerBean> parseServerList(JSONArray array, boolean vip) {
        List<ServerBean> servers = new ArrayList<>();
        if (array == null) {
            return servers;
        }
        for (int i = 0; i < array.length(); i++) {
            // Each array element becomes one ServerBean, in array order.
            ServerBean server = new ServerBean(array.optJSONObject(i));
            String code = server.getCountryCode();
            // An empty code is the fastest entry; an unknown one is shown as the code itself.
            if (TextUtils.isEmpty(code)) {
                // Both lists use the same fastest label for an entry with no country code.
                server.setDisplayName(BaseApplication.getInstance().getString(R.string.fastest_vip));
            } else {
                String name = CountryNames.getCountryName(code);
                server.setDisplayName(name != null ? name : code);
            }
            // The flag is set per list and not read from the JSON, so every fallback entry is vip
            // and every main entry is not.
            server.setVip(vip);
            servers.add(server);
        }
        return servers;
    }

    /**
     * Times one request to generate_204. The result holds "Success" on a 2xx answer.
     */
    public static LatencyResult pingGoogle() {
        // The elapsed time also covers client creation, DNS and TLS, and a failed call still
        // reports how long it took before failing.
        long start = System.currentTimeMillis();
        String result;
        try {
            Request request = new Request.Builder().url("https://www.google.com/generate_204").build();
            // execute() blocks, so on Android this must run off the main thread.
            Response response = new OkHttpClient().newCall(request).execute();
            // For example, a 204 answer gives "Success", and a 403 gives "Failed: 403".
            result = response.isSuccessful() ? "Success" : "Failed: " + response.code();
            response.close();
        } catch (Exception e) {
            result = "Failed: " + e;
        }
        return new LatencyResult(result, System.currentTimeMillis() - start);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo() gives null when there is no default network, which counts as
        // unavailable.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * True when the stored aid array holds this install's uid.
     */
    public static boolean isWhitelisted() {
        try {
            // A stored value that is not a JSON array throws here and ends in the catch, so the
            // result is false.
            JSONArray aid = new JSONArray(Preferences.getAid());
            for (int i = 0; i < aid.length(); i++) {
                // Each entry is compared as a string against the uid, and the first match ends the
                // search.
                if (aid.optString(i).equals(Preferences.getUid())) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean isTestMode() {
        // Reads false until the china_ip flag has been written.
        return Preferences.getBoolean("china_ip", false);
    }

    private static String storeLink(Context context) {
        // Built from the package name, so the link follows whatever application id the build uses.
        return "https://play.google.com/store/apps/details?id=" + context.getPackageName();
    }

    public static void openFacebook(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://www.facebook.com/sharer/sharer.php?u=" + Uri.encode(storeLink(activity))));
        startActivity(activity, intent);
    }

    public static void shareApp(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, storeLink(activity));
        // A chooser with no title, so the user picks the app that receives the link.
        startActivity(activity, Intent.createChooser(intent, null));
    }

    public static void rateApp() {
        Context context = BaseApplication.getInstance();
        // The market: scheme needs an app-store handler; without one, the start fails inside
        // startActivity and nothing is shown.
        startActivity(context, new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + context.getPackageName())));
    }

    public static void openFeedback() {
        Context context = BaseApplication.getInstance();
        startActivity(context, new Intent(context, FeedBackActivity.class));
    }

    public static void openFaq() {
        Context context = BaseApplication.getInstance();
        startActivity(context, new Intent(context, FAQActivity.class));
    }

    private static void startActivity(Context context, Intent intent) {
        // Started from the application context, the intent needs a new task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            // Any launch failure, such as no activity matching the intent, is only printed.
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
