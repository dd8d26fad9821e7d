package com.cyveria.vpn.view;

import android.app.Activity;
import android.app.AlertDialog;

import com.cyveria.vpn.R;

/**
 * Tells the user the servers can't be used from here, in place of connecting.
 */
public class ServerTipDialog {

    private AlertDialog dialog;

    public ServerTipDialog(Activity activity) {
        dialog = new AlertDialog.Builder(activity)
                .setMessage(R.string.server_tip)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }

    public void show() {
        dialog.show();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }
}
