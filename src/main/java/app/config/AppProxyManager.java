/*
 * Keeps a list of selected apps in memory and stores it as a JSON array of label and package
 * entries in private shared preferences. The single instance loads the stored list when it is
 * built, and every add or remove rewrites the whole array. addSelectedApp can only add packages
 * already present in allApps, which starts empty.
 */
package app.config;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppProxyManager {

    private Context context;
    /**
     * Source for addSelectedApp; entries here can carry icons, unlike those restored from storage.
     */
    public List<AppInfo> allApps = new ArrayList<>();
    public List<AppInfo> selectedApps = new ArrayList<>();

    private static AppProxyManager instance;

    /**
     * Loading in the constructor means selectedApps already reflects storage when getInstance
     * first returns.
     */
    private AppProxyManager(Context context) {
        this.context = context;
        loadSelectedApps();
    }

    /**
     * Only the first call's context is kept; once instance exists, later arguments are ignored.
     */
    public static AppProxyManager getInstance(Context context) {
        if (instance == null) {
            instance = new AppProxyManager(context);
        }

        return instance;
    }

    private void loadSelectedApps() {
        SharedPreferences sharedPreferences = context.getSharedPreferences("shadowsocksProxyUrl", Context.MODE_PRIVATE);

        String disProxyApps = sharedPreferences.getString("DISPROXY_APPS", "");

        try {

            // Clearing first makes a reload replace the list rather than append to it.
            if (selectedApps != null && selectedApps.size() > 0) {
                selectedApps.clear();
            }

            // A missing key reads as empty text and leaves selectedApps empty.
            if (disProxyApps.isEmpty()) {
                return;
            }

            JSONArray jsonArray = new JSONArray(disProxyApps);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject itemObject = jsonArray.getJSONObject(i);
                // Restored entries carry only label and package name; icon stays null.
                AppInfo appInfo = new AppInfo();
                appInfo.setLabel(itemObject.getString("label"));
                appInfo.setPackageName(itemObject.getString("pkg"));
                selectedApps.add(appInfo);
            }

        } catch (Exception e) {
            // Any parse error is printed and swallowed, keeping the entries added before the bad
            // element.
            e.printStackTrace();
        }
    }

    private void saveSelectedApps() {
        SharedPreferences sharedPreferences = context.getSharedPreferences("shadowsocksProxyUrl", Context.MODE_PRIVATE);
        try {
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < selectedApps.size(); i++) {
                JSONObject itemObject = new JSONObject();
                AppInfo appInfo = selectedApps.get(i);
                itemObject.put("label", appInfo.getLabel());
                itemObject.put("pkg", appInfo.getPackageName());
                jsonArray.put(itemObject);
            }

            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("DISPROXY_APPS", jsonArray.toString());
            // apply updates the in-memory preferences at once and writes to disk in the
            // background.
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void addSelectedApp(String pkg) {
        // A package not found in allApps adds nothing, yet the unchanged list is still saved.
        for (AppInfo info : allApps) {
            if (info.getPackageName().equals(pkg)) {
                selectedApps.add(info);
                break;
            }
        }

        saveSelectedApps();
    }

    public boolean isSelectedApp(String pkg) {
        // Linear search by package name; labels are not compared.
        for (AppInfo info : selectedApps) {
            if (info.getPackageName().equals(pkg)) {
                return true;
            }
        }

        return false;
    }

    public void removeSelectedApp(String pkg) {
        for (AppInfo info : selectedApps) {
            if (info.getPackageName().equals(pkg)) {
                // Breaking right after remove is needed, because continuing the for-each over the
                // modified list could throw ConcurrentModificationException.
                selectedApps.remove(info);
                break;
            }
        }

        saveSelectedApps();
    }
}
