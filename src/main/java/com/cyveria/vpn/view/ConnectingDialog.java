/*
 * Confirmation dialog, built once per instance and reusable; only the positive button acts.
 */
package com.cyveria.vpn.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.cyveria.vpn.R;

import app.ads.VpnManager;

/**
 * Asks before an open connection is closed.
 */
public class ConnectingDialog {

    private AlertDialog dialog;

    public ConnectingDialog(Activity activity) {
        dialog = new AlertDialog.Builder(activity)
                .setMessage(R.string.disconnect_confirm)
                .setPositiveButton(R.string.disconnect_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        // true marks a user-chosen stop, which the listener can tell apart from
                        // the false that onRevoke passes.
                        VpnManager.getInstance().stopVpn(true);
                    }
                })
                .setNegativeButton(R.string.disconnect_no, null)
                .create();
    }

    public void show() {
        dialog.show();
    }
}
