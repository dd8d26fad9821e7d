package com.cyveria.vpn.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdView;
import com.cyveria.vpn.R;

/**
 * Tells how many coins were just earned, with room for a banner under the text.
 */
public class CoinRewardDialog {
    public AlertDialog dialog;
    private FrameLayout adContainer;

    public CoinRewardDialog(Activity activity) {
        adContainer = new FrameLayout(activity);
        dialog = new AlertDialog.Builder(activity)
                .setMessage("")
                .setView(adContainer)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }

    /**
     * A banner from an earlier opening is dropped; showAd places the next one.
     */
    public void show(int coins, Activity activity) {
        dialog.setMessage(activity.getString(R.string.coin_earned, coins));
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
