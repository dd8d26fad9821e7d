/*
 * Draws eight square cells around the border of a 3x3 grid, painting the cell at index current
 * yellow and the rest grey. reset raises the spinning flag and schedules a step that moves current
 * one cell every 100 ms and reposts itself. stopAt cancels that step, pins current to the given
 * slot and clears the flag. The grid's side is set by the view's shorter dimension.
 */
package com.cyveria.vpn.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Eight cells round a 3x3 grid, slot 0 top left and the others clockwise. reset starts a light
 * running round them; stopAt leaves it on the given slot.
 */
public class LuckyMonkeyPanelView extends View {
    /**
     * Column and row of each slot, in the order the step walks; from slot 7 the step gives (7 + 1)
     * % 8 = 0, back to the top left.
     */
    private static final int[][] CELLS = {{0, 0}, {1, 0}, {2, 0}, {2, 1}, {2, 2}, {1, 2}, {0, 2}, {0, 1}};
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int current;
    private boolean spinning;

    private final Runnable step = new Runnable() {
        @Override
        public void run() {
            current = (current + 1) % CELLS.length;
            invalidate();
            // Reposting keeps the light moving until reset or stopAt removes this runnable.
            postDelayed(this, 100);
        }
    };

    public LuckyMonkeyPanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void reset() {
        spinning = true;
        // Removing first keeps a repeated reset from queueing a second chain that would advance
        // the light twice per tick.
        removeCallbacks(step);
        postDelayed(step, 100);
    }

    public void stopAt(int slot) {
        removeCallbacks(step);
        current = slot;
        spinning = false;
        invalidate();
    }

    public boolean isSpinning() {
        return spinning;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // For a 300x450 view, cells are 100 px with a 5 px gap on each side; a slot outside 0 to 7
        // leaves every cell grey.
        float cell = Math.min(getWidth(), getHeight()) / 3f;
        float gap = cell / 20;
        for (int i = 0; i < CELLS.length; i++) {
            paint.setColor(i == current ? 0xFFFFC400 : 0xFF455A64);
            float left = CELLS[i][0] * cell;
            float top = CELLS[i][1] * cell;
            canvas.drawRect(left + gap, top + gap, left + cell - gap, top + cell - gap, paint);
        }
    }
}
