/*
 * Draws eight equal wedges centred on the view, with slot 0 centred at the top and the rest
 * clockwise. startRotate animates the view's rotation property so the chosen slot ends at the top,
 * then reports that slot. The angle accumulates across spins.
 */
package com.cyveria.vpn.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

/**
 * A wheel of eight slots, slot 0 at the top and the others clockwise. startRotate turns it until
 * the given slot is back at the top, then tells the listener.
 */
public class LuckPanLayout extends View {
    /**
     * Each slot spans 360 / 8 = 45 degrees.
     */
    private static final int SLOTS = 8;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private AnimationEndListener animationEndListener;

    public interface AnimationEndListener {
        void onAnimationEnd(int index);
    }

    public LuckPanLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAnimationEndListener(AnimationEndListener listener) {
        animationEndListener = listener;
    }

    /**
     * Five full turns and then on to the slot, over ms milliseconds.
     */
    public void startRotate(final int slot, int ms) {
        // The current angle, which can be left over from an earlier spin.
        float from = getRotation();
        // Dropping from % 360 cancels the leftover angle, so the wheel stops exactly on the slot.
        // Example: from = 370, slot 2 gives 370 - 10 + 1800 + 270 = 2430, and 2430 % 360 = 270,
        // which brings slot 2 (drawn 90 degrees clockwise) to the top. Slot 0 adds 0, so it gets
        // exactly five turns.
        float to = from - from % 360 + 5 * 360 + (360 - slot * 360f / SLOTS) % 360;
        ObjectAnimator animator = ObjectAnimator.ofFloat(this, "rotation", from, to);
        animator.setDuration(ms);
        // Fast at first, slowing into the final position.
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The listener is read when the spin ends, so setting or clearing it mid-spin
                // takes effect.
                if (animationEndListener != null) {
                    // Reports the requested slot, not an angle read back from the view.
                    animationEndListener.onAnimationEnd(slot);
                }
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The wheel is the largest circle that fits, centred in the view.
        float size = Math.min(getWidth(), getHeight());
        oval.set((getWidth() - size) / 2, (getHeight() - size) / 2, (getWidth() + size) / 2, (getHeight() + size) / 2);
        float sweep = 360f / SLOTS;
        for (int i = 0; i < SLOTS; i++) {
            // Colours alternate; with an even slot count, slots 7 and 0 also differ.
            paint.setColor(i % 2 == 0 ? 0xFFFFC400 : 0xFF1E88E5);
            // Canvas angles start at 3 o'clock and run clockwise, so -90 is the top, and
            // subtracting half a sweep centres slot 0 there; for i = 0 the wedge runs from -112.5
            // to -67.5.
            canvas.drawArc(oval, -90 - sweep / 2 + i * sweep, sweep, true, paint);
        }
    }
}
