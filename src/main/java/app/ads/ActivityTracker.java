/*
 * Counts activities that have started but not stopped to tell when the app goes to the background
 * and comes back, and posts a ReliveAdEvent on the EventBus when the home activity starts while no
 * other activity is visible. The static inForeground flag mirrors that count for other code.
 * returnedFromAd records whether the last activity to stop was the Google ads AdActivity, so
 * coming back from that ad posts no event. While a rewarded ad is showing, the event is held back,
 * and going to the background calls VpnManager.stopVpn(false).
 */
package app.ads;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.cyveria.vpn.base.BaseApplication;

import app.config.Preferences;

public class ActivityTracker implements Application.ActivityLifecycleCallbacks {

    public static boolean inForeground;
    private int activityCount;
    private boolean returnedFromAd;

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        inForeground = true;
        // Zero or less means no activity was visible before this one, so this start is either a
        // return from the background or the first launch.
        if (activityCount <= 0) {
            final String activityName = activity.getClass().getName();
            if ("com.cyveria.vpn.activity.HomeActivity".equals(activityName)) {
                if (Preferences.getBoolean("RELIVE_ENABLE", false)) {
                    if (!returnedFromAd) {
                        if (!BaseApplication.getInstance().rewardedAdShowing) {
                            org.greenrobot.eventbus.EventBus.getDefault().post(new ReliveAdEvent());
                        }
                    }
                }
            }
        }
        // Incremented after the check, so the check sees the count as it was before this start.
        activityCount++;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        activityCount--;

        // The last visible activity stopped. If a rewarded ad is showing, the VPN is stopped at
        // that point.
        if (activityCount <= 0) {
            if (BaseApplication.getInstance().rewardedAdShowing) {
                VpnManager.getInstance().stopVpn(false);
            }
            inForeground = false;

            if ("com.google.android.gms.ads.AdActivity".equals(activity.getClass().getName())) {
                returnedFromAd = true;
            } else {
                returnedFromAd = false;
            }
        }
    }
}
