/*
 * Sends a named event with its Bundle of parameters to Firebase Analytics, getting the instance
 * from the application context on each call.
 */
package app.ads;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.cyveria.vpn.base.BaseApplication;

public class Analytics {

    public static void logEvent(String event, Bundle data) {
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(BaseApplication.getInstance());
        firebaseAnalytics.logEvent(event, data);
    }
}
