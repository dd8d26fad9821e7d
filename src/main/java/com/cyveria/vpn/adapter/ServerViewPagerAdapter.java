/*
 * Pages a list of views that callers fill in a ViewPager. Each page object is the view itself,
 * added to the container when instantiated and removed when destroyed, so isViewFromObject
 * compares by identity.
 */
package com.cyveria.vpn.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class ServerViewPagerAdapter extends PagerAdapter {

    public List<View> views = new ArrayList<>();

    public ServerViewPagerAdapter() {

    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(views.get(position));
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(views.get(position));
        return views.get(position);
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        // Position 0 is titled FAST and every other position FREE.
        if (position == 0) {
            return "FAST";
        } else {
            return "FREE";
        }
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }
}
