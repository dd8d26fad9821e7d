/*
 * Application entry point that sets up the process-wide singleton, preferences, ad managers,
 * server refresh and crash handling at startup. getInstance returns null until onCreate has run,
 * so code such as the adapters may only use it after the application is created. Startup also
 * assigns a persistent random user id once, records the install time on first launch and resets
 * the daily ad counters once a full day has passed.
 */
package com.cyveria.vpn.base;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import androidx.multidex.MultiDex;

import com.cyveria.vpn.activity.HomeActivity;
import com.cyveria.vpn.ad.AppOpenAdManager;

import app.crash.core.CrashConfig;
import app.crash.core.CrashHandler;
import app.crash.core.internal.CrashInitializer;
import app.ads.ActivityTracker;
import app.ads.AdManager;
import app.ads.NetUtils;
import app.ads.RemoteConfig;
import app.ads.ServerRefresher;
import app.config.Preferences;

public class BaseApplication extends Application {
    private static BaseApplication instance;
    public boolean rewardedAdShowing;
    public ActivityTracker activityCallbacks;

    public static BaseApplication getInstance() {
        return instance;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs in attachBaseContext so that secondary dex files are loaded before onCreate touches
        // any class in them.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        instance = this;
        Preferences.application = this;
        new RemoteConfig().fetchConfig();
        if (TextUtils.isEmpty(Preferences.getUid())) {
            Preferences.setUid(NetUtils.randomUuid());
        }
        AdManager.getInstance();
        AppOpenAdManager.getInstance();
        ServerRefresher.getInstance().refresh(false);

        if (Preferences.getLong("install_time", 0L) == 0L) {
            Preferences.putLong("install_time", System.currentTimeMillis());
            Preferences.setAdClearTime(System.currentTimeMillis());
        }
        activityCallbacks = new ActivityTracker();
        registerActivityLifecycleCallbacks(activityCallbacks);
        // Reset the daily ad counters once a day
        if (System.currentTimeMillis() - Preferences.getAdClearTime() >= 24 * 60 * 60 * 1000) {
            Preferences.setAdClearTime(System.currentTimeMillis());
            Preferences.setAdShowCountCurrent(0);
            Preferences.setAdClickCountCurrent(0);
            Preferences.putBoolean("IS_REPORT_AD_LIMITED", false);
        }

        CrashConfig config = new CrashConfig();
        config.setRestartActivity(HomeActivity.class);

        CrashInitializer.init(config);
        new CrashHandler().start(this);
    }
}
