/*
 * start installs this object as the process-wide default handler. The handler it replaces is not
 * called afterwards. On a crash it reads the restart activity from CrashInitializer at that
 * moment, so the config can be set before or after start.
 */
package app.crash.core;

import android.app.Application;
import android.content.Intent;
import android.os.Process;

import app.crash.core.internal.CrashInitializer;

/**
 * On an uncaught exception, starts the configured activity in a new task and ends this process.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private Application application;

    public void start(Application application) {
        this.application = application;
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        throwable.printStackTrace();
        Class<?> restartActivity = CrashInitializer.getConfig().getRestartActivity();
        if (restartActivity != null) {
            Intent intent = new Intent(application, restartActivity);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // CLEAR_TASK with NEW_TASK makes the restart activity the only one in a fresh task.
            application.startActivity(intent);
        }
        // The process ends right after the start request, so no state from the crashed run carries
        // on.
        Process.killProcess(Process.myPid());
    }
}
