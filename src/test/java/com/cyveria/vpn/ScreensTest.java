/*
 * Checks single-screen behaviors reached from Home and the policy guide. These are the drawer
 * targets, persistence of per-app VPN choices, the agree and policy-link flow, the one-time VIP
 * reward note, the crash restart and the FAQ expansion. setUp resets the shared process state
 * before each test. Several tests clear a singleton again mid-test to prove that a value was
 * stored rather than only held in memory.
 */
package com.cyveria.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyveria.vpn.activity.AboutActivity;
import com.cyveria.vpn.activity.AppUsingVpnActivity;
import com.cyveria.vpn.activity.FAQActivity;
import com.cyveria.vpn.activity.FeedBackActivity;
import com.cyveria.vpn.activity.GuidePolicyActivity;
import com.cyveria.vpn.activity.HomeActivity;
import com.cyveria.vpn.activity.PrivacyPolicyActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import app.ads.ServerInfo;
import app.ads.VpnManager;
import app.config.AppProxyManager;
import app.config.Preferences;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * Taken from Robolectric only after reset(), for use in one test.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        AppState.reset();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void drawerEntriesOpenTheirTargets() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ListView drawer = home.findViewById(R.id.drawer_view);
        // In the order of drawer_icons: apps, about, Facebook, share, rate, feedback, FAQ.
        String[] targets = {
                AppUsingVpnActivity.class.getName(), AboutActivity.class.getName(), "facebook.com",
                Intent.ACTION_CHOOSER, "market://details", FeedBackActivity.class.getName(),
                FAQActivity.class.getName()};
        // The drawer must have exactly one entry per target, in the same order.
        assertEquals(targets.length, drawer.getCount());
        for (int i = 0; i < targets.length; i++) {
            // Clicks by position with no view. The id passed equals the position.
            drawer.performItemClick(null, i, i);
            Intent intent = shadowOf(app).getNextStartedActivity();
            // Component class, action and data are joined into one string, so a single contains
            // check covers both explicit intents and implicit ones such as the chooser or market
            // link.
            String seen = (intent.getComponent() == null ? "" : intent.getComponent().getClassName())
                    + " " + intent.getAction() + " " + intent.getDataString();
            assertTrue(targets[i] + " <- " + seen, seen.contains(targets[i]));
            // For the About entry, the test also builds About from that intent and expects version
            // "1.0" in its label.
            if (i == 1) {
                AboutActivity about = Robolectric.buildActivity(AboutActivity.class, intent).setup().get();
                assertEquals(about.getString(R.string.about_version, "1.0"),
                        ((TextView) about.findViewById(R.id.about_version)).getText().toString());
            }
        }
    }

    @Test
    public void toggledAppSurvivesReload() {
        // Installs a fake package labelled Mail so that the app list has a known entry to toggle.
        PackageInfo mail = new PackageInfo();
        mail.packageName = "com.example.mail";
        mail.applicationInfo = new ApplicationInfo();
        mail.applicationInfo.packageName = mail.packageName;
        mail.applicationInfo.nonLocalizedLabel = "Mail";
        shadowOf(app.getPackageManager()).installPackage(mail);

        toggle(mail.packageName);
        // Clears the singleton so that getInstance rebuilds it. The selection can only survive if
        // toggling stored it.
        ReflectionHelpers.setStaticField(AppProxyManager.class, "instance", null);
        assertTrue(AppProxyManager.getInstance(app).isSelectedApp(mail.packageName));

        toggle(mail.packageName);
        ReflectionHelpers.setStaticField(AppProxyManager.class, "instance", null);
        assertFalse(AppProxyManager.getInstance(app).isSelectedApp(mail.packageName));
    }

    private void toggle(String pkg) {
        AppUsingVpnActivity screen = Robolectric.buildActivity(AppUsingVpnActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.app_list);
        AppProxyManager manager = AppProxyManager.getInstance(app);
        // Assumes list position i matches index i in manager.allApps, so clicking that position
        // toggles pkg.
        for (int i = 0; i < manager.allApps.size(); i++) {
            if (manager.allApps.get(i).getPackageName().equals(pkg)) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        // Fails the test when the package is not in the list at all.
        throw new AssertionError(pkg + " not listed");
    }

    @Test
    public void agreeingOpensHomeAndPolicyLinkOpensPolicy() {
        GuidePolicyActivity guide = Robolectric.buildActivity(GuidePolicyActivity.class).setup().get();
        TextView policy = guide.findViewById(R.id.policy_text);
        Spanned text = (Spanned) policy.getText();
        // The first clickable span in the policy text is the policy link.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(policy);
        Intent policyIntent = shadowOf(guide).getNextStartedActivity();
        assertEquals(PrivacyPolicyActivity.class.getName(), policyIntent.getComponent().getClassName());
        // Builds the policy screen from the started intent so it must start without error.
        Robolectric.buildActivity(PrivacyPolicyActivity.class, policyIntent).setup();

        guide.findViewById(R.id.agree).performClick();
        assertEquals(HomeActivity.class.getName(),
                shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        // Agreeing opens Home, closes the guide and stores the "privacy_policy" flag.
        assertTrue(guide.isFinishing());
        assertTrue(Preferences.getBoolean("privacy_policy", false));
    }

    @Test
    public void vipConnectShowsRewardNoteOnce() {
        ServerInfo vip = new ServerInfo();
        vip.title = "Japan";
        vip.countryCode = "jp";
        // Fills in a VIP server and puts it in VpnManager before Home is built, so the connect
        // button acts on it.
        vip.server = "127.0.0.1";
        vip.port = 443;
        vip.vip = true;
        VpnManager.getInstance().connect(vip);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();

        home.findViewById(R.id.connect_button).performClick();
        // The first connect shows the reward note instead of connecting right away.
        AlertDialog note = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(note.isShowing());
        note.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Dismissing the note connects: the VPN consent is asked.
        assertEquals(1002, shadowOf(home).getNextStartedActivityForResult().requestCode);
        // Dismissing the note stores "REWARD_NOTE", and that flag is what keeps the note from
        // showing again.
        assertTrue(Preferences.getBoolean("REWARD_NOTE", false));

        home.findViewById(R.id.connect_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The second click opens no new dialog, only the consent request, so the total shown stays
        // at one.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertEquals(1002, shadowOf(home).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void uncaughtExceptionRestartsHome() {
        // Calls the process's default handler directly, as a crash on this thread would.
        Thread.getDefaultUncaughtExceptionHandler()
                .uncaughtException(Thread.currentThread(), new IllegalStateException("test crash"));
        Intent restart = shadowOf(app).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), restart.getComponent().getClassName());
        // The restart intent must carry FLAG_ACTIVITY_NEW_TASK, which Android requires when an
        // activity is started from outside an activity.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void faqGroupExpandsToAnswer() {
        FAQActivity faq = Robolectric.buildActivity(FAQActivity.class).setup().get();
        ExpandableListView list = faq.findViewById(R.id.help_list);
        // Clicks group 0 using the id the list reports for position 0.
        list.performItemClick(null, 0, list.getItemIdAtPosition(0));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(list.isGroupExpanded(0));
        // Child 1 is the row right below the expanded group header, which is its first answer.
        View answer = list.getChildAt(1);
        assertEquals(faq.getString(R.string.answer1),
                ((TextView) answer.findViewById(R.id.child_title)).getText().toString());
    }
}
