/*
 * Checks the feedback form's submit outcomes: an empty-form toast, a no-network toast, and a
 * mailto intent. It also checks that the FAQ link opens the FAQ screen. The submit helper builds
 * the form, optionally removes the network or fills in the form, and then submits through the
 * options-menu handler.
 */
package com.cyveria.vpn;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;

import com.cyveria.vpn.activity.FAQActivity;
import com.cyveria.vpn.activity.FeedBackActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FeedBackTest {

    /**
     * online=false clears the active network info, so the activity sees no network. withText ticks
     * option 1 and types "slow".
     */
    private FeedBackActivity submit(boolean online, boolean withText) {
        FeedBackActivity activity = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        if (!online) {
            ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
            shadowOf(manager).setActiveNetworkInfo(null);
        }
        if (withText) {
            activity.findViewById(R.id.option_1).performClick();
            ((EditText) activity.findViewById(R.id.feedback_content)).setText("slow");
        }
        // Calls the menu handler directly with a RoboMenuItem carrying the submit id, so no
        // inflated menu is needed.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.feedback_submit));
        return activity;
    }

    @Test
    public void emptyFormToastsEmptyContent() {
        FeedBackActivity activity = submit(true, false);
        assertEquals(activity.getString(R.string.feedback_empty_content), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void offlineToastsNoNetwork() {
        FeedBackActivity activity = submit(false, true);
        assertEquals(activity.getString(R.string.feedback_no_network), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void filledFormSendsEmail() {
        FeedBackActivity activity = submit(true, true);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, intent.getAction());
        assertEquals("mailto:" + activity.getString(R.string.feedback_email), intent.getDataString());
        // The expected mail body is the chosen option's text, then "&&others:", then the typed
        // text.
        assertEquals(activity.getString(R.string.feedback_option_1) + "&&others:slow", intent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void faqLinkOpensFaq() {
        FeedBackActivity activity = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        activity.findViewById(R.id.faq_button).performClick();
        // The start is read from the application's shadow rather than the activity's.
        Intent intent = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(FAQActivity.class.getName(), intent.getComponent().getClassName());
    }
}
