/*
 * Binds a list of DrawerItem entries to navigation-drawer rows, using one layout for dividers and
 * another for icon-plus-label items. setItems must be called before the list is shown, since
 * getCount reads the list directly and fails while it is null. Item rows cache their views in an
 * IconTextViewHolder stored in the tag. Divider rows carry no tag, and the binding step tolerates
 * the resulting null holder.
 */
package com.cyveria.vpn.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyveria.vpn.R;
import com.cyveria.vpn.view.DrawerItem;

import java.util.ArrayList;

public class IconTextAdapter extends BaseAdapter {

    private Context context = null;
    private ArrayList<DrawerItem> items = null;

    public IconTextAdapter(Context context) {
        super();
        this.context = context;
    }

    public void setItems(ArrayList<DrawerItem> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Two kinds: 0 for items and 1 for dividers, matching getItemViewType so a divider view is
        // never handed back for an item row.
        return 2;
    }

    /**
     * Dividers and items have their own layouts, so each is recycled only as its own kind.
     */
    @Override
    public int getItemViewType(int position) {
        return items.get(position).isDivider() ? 1 : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DrawerItem item = items.get(position);
        IconTextViewHolder holder;
        if (convertView == null) {
            // Dividers use their own layout and carry no holder
            if (item.isDivider()) {
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.drawer_divider_layout, parent, false);
                // Returned early with nothing to bind; when this view is later recycled for
                // another divider, getTag yields null and the item branch below is skipped.
                return convertView;
            }

            convertView = LayoutInflater.from(context).inflate(
                    R.layout.drawer_item_layout, parent, false);
            holder = new IconTextViewHolder();
            holder.iconView = convertView.findViewById(R.id.day_icon_drawer_item);
            holder.labelView = convertView
                    .findViewById(R.id.day_text_drawer_item);
            holder.arrowView = convertView.findViewById(R.id.arrow);
            convertView.setTag(holder);
        } else {
            holder = (IconTextViewHolder) convertView.getTag();
        }

        if (!item.isDivider()) {
            // Null when the recycled view carries no holder tag; the inner checks also cover a
            // layout that lacks the icon or label view.
            if (holder != null) {
                int icon = item.getIconRes();
                if (holder.iconView != null) {
                    holder.iconView.setImageResource(icon);
                }
                TextView label = holder.labelView;
                if (label != null) {
                    label.setText(item.getLabel());
                }
            }
        }
        return convertView;
    }

    static class IconTextViewHolder {
        ImageView iconView;
        TextView labelView;
        ImageView arrowView;
    }
}
