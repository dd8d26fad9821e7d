/*
 * Builds one dialog holding a text line above a banner frame, and picks the text at show time from
 * the public type and rewardCount fields, which callers set before show. type 1 takes precedence
 * over rewardCount; otherwise a positive rewardCount gives the used-up-spins text with that count,
 * and anything else gives the VIP note. Tapping OK writes REWARD_NOTE = true only when type is 0
 * and rewardCount is 0.
 */
package com.cyveria.vpn.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.cyveria.vpn.R;

import app.config.Preferences;

/**
 * Note shown before a reward: by default the VIP note, read once (REWARD_NOTE); type 1 tells the
 * coin wheel has no chances left, a rewardCount the lucky wheel's spins are used up. A banner may
 * be handed in below the text.
 */
public class RewardDialog {

    public AlertDialog dialog;
    public int type;
    public int rewardCount;
    private Activity activity;
    private TextView messageText;
    private FrameLayout adContainer;

    public RewardDialog(Activity activity) {
        this.activity = activity;
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        // 20 dp in pixels, e.g. 40 px at density 2.0; the bottom stays at 0.
        int padding = (int) (20 * activity.getResources().getDisplayMetrics().density);
        content.setPadding(padding, padding, padding, 0);
        messageText = new TextView(activity);
        messageText.setTextSize(16);
        content.addView(messageText);
        adContainer = new FrameLayout(activity);
        content.addView(adContainer);
        dialog = new AlertDialog.Builder(activity)
                .setView(content)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        // Evaluated when OK is tapped, so it reads type and rewardCount as they
                        // are then, not as they were when the dialog was built.
                        if (isVipNote()) {
                            Preferences.putBoolean("REWARD_NOTE", true);
                        }
                    }
                })
                .create();
    }

    private boolean isVipNote() {
        return type == 0 && rewardCount == 0;
    }

    public void show() {
        if (type == 1) {
            messageText.setText(R.string.wheel_no_chances);
        } else if (rewardCount > 0) {
            messageText.setText(activity.getString(R.string.wheel_no_spins, rewardCount));
        } else {
            messageText.setText(R.string.reward_note);
        }
        dialog.show();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public void showAd(AdView adView) {
        // show never clears this frame, so a banner handed in stays across later showings until
        // the next showAd replaces it.
        adContainer.removeAllViews();
        adContainer.addView(adView);
    }
}
