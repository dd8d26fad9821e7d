/*
 * Rotates the icon endlessly, one linear turn per second, from startRefreshing until
 * stopRefreshing. The animator is created on the first start and reused after that. Stopping
 * cancels it and snaps the rotation back to 0 so the icon rests upright; stopping before any start
 * only resets the rotation.
 */
package com.cyveria.vpn.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Refresh icon that spins while the server list is being fetched.
 */
public class ServerRefreshView extends AppCompatImageView {

    private ObjectAnimator spin;

    public ServerRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startRefreshing() {
        if (spin == null) {
            spin = ObjectAnimator.ofFloat(this, "rotation", 0f, 360f);
            spin.setDuration(1000);
            spin.setRepeatCount(ValueAnimator.INFINITE);
            spin.setInterpolator(new LinearInterpolator());
        }
        spin.start();
    }

    public void stopRefreshing() {
        if (spin != null) {
            spin.cancel();
        }
        setRotation(0f);
    }
}
