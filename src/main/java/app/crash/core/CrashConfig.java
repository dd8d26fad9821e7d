package app.crash.core;

import android.app.Activity;

/**
 * What the crash handler does after an uncaught exception.
 */
public class CrashConfig {

    private Class<? extends Activity> restartActivity;

    public Class<? extends Activity> getRestartActivity() {
        return restartActivity;
    }

    public void setRestartActivity(Class<? extends Activity> restartActivity) {
        this.restartActivity = restartActivity;
    }
}
