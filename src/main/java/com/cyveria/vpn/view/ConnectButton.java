/*
 * A centred white label that draws a filled circle behind it. Each of the three public methods
 * swaps in a new circle colour and a text resource.
 */
package com.cyveria.vpn.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

import com.cyveria.vpn.R;

/**
 * Round connect button with three states, each with its own colour and word.
 */
public class ConnectButton extends AppCompatTextView {

    /**
     * The two-argument constructor used when inflating from XML; every button starts in the
     * disconnected state.
     */
    public ConnectButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        // setTextSize takes sp units here.
        setTextSize(22);
        showDisconnected();
    }

    private void showState(String color, int text) {
        // A new drawable per state, so no two views or states share one mutable background.
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(Color.parseColor(color));
        setBackground(circle);
        setText(text);
    }

    public void showDisconnected() {
        showState("#2787FF", R.string.button_connect);
    }

    public void showConnecting() {
        showState("#F59E0B", R.string.button_connecting);
    }

    public void showConnected() {
        showState("#3EA352", R.string.button_connected);
    }
}
