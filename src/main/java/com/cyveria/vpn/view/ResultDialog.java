/*
 * Builds one AlertDialog up front whose custom view is an empty FrameLayout for a banner. show
 * fills in the prize text and empties that frame, and a later showAd puts an AdView into it. The
 * positive button calls listener.onSpinRequested(true), so the caller sets listener before the
 * dialog is shown; cancel only dismisses.
 */
package com.cyveria.vpn.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdView;
import com.cyveria.vpn.R;

/**
 * Shows a wheel's prize, with room for a banner. Its button asks the listener for another paid
 * spin.
 */
public class ResultDialog {
    public ResultListener listener;
    private AlertDialog dialog;
    private FrameLayout adContainer;

    public interface ResultListener {
        void onSpinRequested(boolean paid);
    }

    public ResultDialog(Activity activity) {
        adContainer = new FrameLayout(activity);
        dialog = new AlertDialog.Builder(activity)
                .setMessage("")
                .setView(adContainer)
                .setPositiveButton(R.string.coin_spin_again, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        listener.onSpinRequested(true);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    public void show(int prize, Activity activity) {
        // Zero or a negative prize gets the no-prize text; a positive prize is formatted into
        // coin_prize.
        if (prize > 0) {
            dialog.setMessage(activity.getString(R.string.coin_prize, prize));
        } else {
            dialog.setMessage(activity.getString(R.string.coin_no_prize));
        }
        // Clears a banner left from an earlier showing, so a banner only appears if showAd is
        // called after show.
        adContainer.removeAllViews();
        dialog.show();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public void showAd(AdView adView) {
        adContainer.removeAllViews();
        adContainer.addView(adView);
    }
}
