/*
 * Checks that the first start of the app, done as the system would, lands on the privacy policy
 * screen. It reads the launch intent from the package manager and loads the named activity class
 * by reflection. It then drives that activity through its full start lifecycle and asserts that
 * the policy text and the agree button are visible.
 */
package com.cyveria.vpn;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.cyveria.vpn.activity.GuidePolicyActivity;
import com.cyveria.vpn.base.BaseApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    @SuppressWarnings("unchecked")
    public void launcherOpensPolicyScreenOnFirstRun() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof BaseApplication);

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The cast is unchecked, so a launcher class that is not an Activity would only fail
        // inside buildActivity.
        Class<? extends Activity> launcher = (Class<? extends Activity>)
                Class.forName(launch.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        assertTrue(activity instanceof GuidePolicyActivity);

        TextView policy = activity.findViewById(R.id.policy_text);
        View agree = activity.findViewById(R.id.agree);
        assertTrue(policy.isShown());
        assertTrue(agree.isShown());
        // endsWith rather than equals: the shown text may hold more before the policy string, but
        // it must finish with it.
        assertTrue(policy.getText().toString().endsWith(app.getString(R.string.privacy_policy_text)));
    }
}
