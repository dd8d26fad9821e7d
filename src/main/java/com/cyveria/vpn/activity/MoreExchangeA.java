/*
 * Shows five exchange offers, each labelled with a day count and a coin price, and on a tap passes
 * the matching price to CoinExchanger.exchange. Each price is drawn from a small HTML snippet with
 * a coloured amount and an inline coin icon, which createImageGetter resolves. The offers map in
 * order: 1 day for 2000 coins, 3 for 5000, 7 for 10000, 15 for 18000 and 30 for 30000.
 */
package com.cyveria.vpn.activity;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.cyveria.vpn.R;
import com.cyveria.vpn.base.BaseActivity;

import app.common.core.util.CoinExchanger;

public class MoreExchangeA extends BaseActivity implements View.OnClickListener {

    /**
     * Turns an img src into a drawable by parsing it as a resource id, which the snippets in
     * initViews supply. A src that is not a decimal integer throws NumberFormatException.
     */
    private Html.ImageGetter createImageGetter() {
        return new Html.ImageGetter() {
            public Drawable getDrawable(String source) {
                // the img source is a drawable resource id
                Drawable d = getResources().getDrawable(Integer.parseInt(source));

                // Html draws an image within its bounds, so without these it would take no space;
                // the drawable's own size is used.
                d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
                return d;
            }
        };
    }

    /**
     * Each item layout has its own tv_name and tv_coins, so every lookup goes through the item
     * view first.
     */
    @SuppressLint("StringFormatMatches")
    private void initViews()
    {
        findViewById(R.id.item_1).setOnClickListener(this);
        findViewById(R.id.item_2).setOnClickListener(this);
        findViewById(R.id.item_3).setOnClickListener(this);
        findViewById(R.id.item_4).setOnClickListener(this);
        findViewById(R.id.item_5).setOnClickListener(this);

        ((TextView)findViewById(R.id.item_1).findViewById(R.id.tv_name)).setText(String.format(getString(R.string.day_s), 1));
        ((TextView)findViewById(R.id.item_2).findViewById(R.id.tv_name)).setText(String.format(getString(R.string.day_s), 3));
        ((TextView)findViewById(R.id.item_3).findViewById(R.id.tv_name)).setText(String.format(getString(R.string.day_s), 7));
        ((TextView)findViewById(R.id.item_4).findViewById(R.id.tv_name)).setText(String.format(getString(R.string.day_s), 15));
        ((TextView)findViewById(R.id.item_5).findViewById(R.id.tv_name)).setText(String.format(getString(R.string.day_s), 30));

        String coinsLabel = getString(R.string.coins);
        // The markup is the coins label, the amount in amber, then an img tag whose src is the
        // coin icon's resource id written as text.
        String html2000 = coinsLabel + " <font color='#FFC400'>" + 2000 + "</font> <img src='"+ R.drawable.ic_coin_unselected + "'>";
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            ((TextView)findViewById(R.id.item_1).findViewById(R.id.tv_coins)).setText(Html.fromHtml(html2000, createImageGetter(), null));
        } else {
            ((TextView)findViewById(R.id.item_1).findViewById(R.id.tv_coins)).setText(Html.fromHtml(html2000, createImageGetter(), null));
        }


        // The second offer, 5000 coins, is built the same way.
        String html5000 = coinsLabel + " <font color='#FFC400'>" + 5000 + "</font> <img src='"+ R.drawable.ic_coin_unselected + "'>";
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            ((TextView)findViewById(R.id.item_2).findViewById(R.id.tv_coins)).setText(Html.fromHtml(html5000, createImageGetter(), null));
        } else {
            ((TextView)findViewById(R.id.item_2).findViewById(R.id.tv_coins)).setText(Html.fromHtml(html5000, createImageGetter(), null));
        }

        // The third offer, 10000 coins.
        String html10000 = coinsLabel + " <font color='#FFC400'>" + 10000 + "</font> <img src='"+ R.drawable.ic_coin_unselected + "'>";
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            ((TextView)findViewById(R.id.item_3).findViewById(R.id.tv_coins)).setText(Html.fromHtml(html10000, createImageGetter(), null));
        } else {
            ((TextView)findViewById(R.id.item_3).findViewById(R.id.tv_coins)).setText(Html.fromHtml(html10000, createImageGetter(), null));
        }

        // The fourth offer, 18000 coins.
        String html18000 = coinsLabel + " <font color='#FFC400'>" + 18000 + "</font> <img src='"+ R.drawable.ic_coin_unselected + "'>";
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            ((TextView)findViewById(R.id.item_4).findViewById(R.id.tv_coins)).setText(Html.fromHtml(html18000, createImageGetter(), null));
        } else {
            ((TextView)findViewById(R.id.item_4).findViewById(R.id.tv_coins)).setText(Html.fromHtml(html18000, createImageGetter(), null));
        }

        // The fifth offer, 30000 coins.
        String html30000 = coinsLabel + " <font color='#FFC400'>" + 30000 + "</font> <img src='"+ R.drawable.ic_coin_unselected + "'>";
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            ((TextView)findViewById(R.id.item_5).findViewById(R.id.tv_coins)).setText(Html.fromHtml(html30000, createImageGetter(), null));
        } else {
            ((TextView)findViewById(R.id.item_5).findViewById(R.id.tv_coins)).setText(Html.fromHtml(html30000, createImageGetter(), null));
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews looks up the item views.
        setContentView(R.layout.activity_more_exchange);

        initViews();
    }

    /**
     * The view id alone decides the amount exchanged, so these values must match the prices drawn
     * in initViews. Taps from any other view do nothing.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.item_1) {
            CoinExchanger.exchange(2000);
        } else if (view.getId() == R.id.item_2) {
            CoinExchanger.exchange(5000);
        } else if (view.getId() == R.id.item_3) {
            CoinExchanger.exchange(10000);
        } else if (view.getId() == R.id.item_4) {
            CoinExchanger.exchange(18000);
        } else if (view.getId() == R.id.item_5) {
            CoinExchanger.exchange(30000);
        }
    }
}
