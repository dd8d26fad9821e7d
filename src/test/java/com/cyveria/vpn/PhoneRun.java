/*
 * PhoneRun moves from screen to screen by taking the intent the previous activity started and
 * building that activity through setup with it. show() reads each screen's texts and writes its
 * PNG. Between Home and the server list, the run polls preferences until the start-up fetches have
 * stored their results.
 */
package com.cyveria.vpn;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import app.config.Preferences;

/**
 * Plays the phone for the README's start command: Robolectric creates BaseApplication from the
 * manifest, then this opens the launcher activity and follows what the app starts (policy screen,
 * agree, Home, the server list), printing each screen's visible texts and saving a PNG of it
 * under target/screens/. Not a test: surefire runs it only when named with -Dtest=PhoneRun.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class PhoneRun {

    @Test
    public void run() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // asSubclass throws if the launcher class is not an Activity.
        Activity policy = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
                .setup().get();
        show("1-policy", policy);

        // The agree click only records a started intent, and follow() then builds the activity it
        // names.
        policy.findViewById(R.id.agree).performClick();
        Activity home = follow(policy);
        // The application fetched the config and the server list at start, off the main thread.
        for (int i = 0; i < 100 && (Preferences.getString("server_data_key_new", "").isEmpty()
                || Preferences.getHomeAdId().isEmpty()); i++) {
            // Polls at most 100 times at 100 ms, about 10 seconds. Each idle lets the main looper
            // run, so the background fetches can finish storing.
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("config applied: homeId=" + Preferences.getHomeAdId()
                + ", skipAdTime=" + Preferences.getSkipAdTime());
        System.out.println("server list stored: " + Preferences.getString("server_data_key_new", "").length() + " chars");
        show("2-home", home);

        home.findViewById(R.id.enter_server_list).performClick();
        show("3-server-list", follow(home));
    }

    private Activity follow(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        Activity activity = Robolectric.buildActivity(classOf(next), next).setup().get();
        // Advancing the clock one second runs posts the new screen delayed after starting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return activity;
    }

    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            // Wraps the checked exception, because a missing class means the intent cannot be
            // followed.
            throw new IllegalStateException(e);
        }
    }

    private static void show(String name, Activity activity) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + name + ": " + activity.getClass().getSimpleName());
        printTexts(root);
        // Sized from the laid-out decor view under the w360dp-h640dp qualifiers. A zero width or
        // height would make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void printTexts(View view) {
        // isShown is false when this view or any ancestor is hidden, so whole hidden subtrees are
        // skipped.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
