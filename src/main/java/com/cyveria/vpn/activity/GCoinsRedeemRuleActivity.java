/*
 * Shows the coin-to-days exchange rates as HTML, with each line prefixed by an inline coin icon
 * drawn through an ImageGetter that turns the img source back into a drawable id.
 */
package com.cyveria.vpn.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import com.cyveria.vpn.R;
import com.cyveria.vpn.base.BaseActivity;

public class GCoinsRedeemRuleActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131492969);

        // The icon comes before the title string; getDrawable receives the img src as text and
        // parses it back into the integer id.
        String title = "<img src='" + 2131231085 + "'> " + getString(2131820708);
        ((TextView) findViewById(R.id.title)).setText(Html.fromHtml(title, new Html.ImageGetter() {
            @Override
            public Drawable getDrawable(String source) {
                // The img source is a drawable resource id.
                // Throws NumberFormatException for a non-numeric source. Both strings here use the
                // integer icon id.
                Drawable d = getResources().getDrawable(Integer.parseInt(source));
                d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
                return d;
            }
        }, null));

        // The five rates are literal text joined by br tags. For example, 2000 coins buys 1 day
        // and 30000 buys 30 days, so the top tier costs 1000 coins a day against 2000 for the
        // first.
        String rule = "<img src='" + 2131231085 + "'> 2000 = " + "1 day" + "<br/>" +
                "<img src='" + 2131231085 + "'> 5000 = " + "3 days" + "<br/>" +
                "<img src='" + 2131231085 + "'> 10000 = " + "7 days" + "<br/>" +
                "<img src='" + 2131231085 + "'> 18000 = " + "15 days" + "<br/>" +
                "<img src='" + 2131231085 + "'> 30000 = " + "30 days";

        ((TextView) findViewById(R.id.rule)).setText(Html.fromHtml(rule, new Html.ImageGetter() {
            @Override
            public Drawable getDrawable(String source) {
                // The img source is a drawable resource id.
                Drawable d = getResources().getDrawable(Integer.parseInt(source));
                d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
                return d;
            }
        }, null));
    }
}
