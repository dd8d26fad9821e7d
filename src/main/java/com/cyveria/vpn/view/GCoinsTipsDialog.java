/*
 * A simple OK dialog explaining coins, built once and shown on each show call.
 */
package com.cyveria.vpn.view;

import android.app.Activity;
import android.app.AlertDialog;

import com.cyveria.vpn.R;

/**
 * Explains once what coins are for.
 */
public class GCoinsTipsDialog {
    private AlertDialog dialog;

    public GCoinsTipsDialog(Activity activity) {
        dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.coins)
                .setMessage(R.string.coin_tips)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }

    public void show() {
        dialog.show();
    }
}
