/*
 * Renders the server picker list: each ServerBean becomes a row with a flag, a name and a check
 * mark. The selection is held only as a display name string, computed from VpnManager's current
 * server config by the constructor and recomputed by refreshSelection, which also redraws the
 * list. setServers must supply a list before the adapter is attached, because getCount reads it
 * directly.
 */
package com.cyveria.vpn.adapter;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyveria.vpn.R;
import com.cyveria.vpn.base.BaseApplication;
import com.cyveria.vpn.bean.ServerBean;

import app.ads.FlagUtils;
import app.ads.VpnManager;

import java.util.List;

/**
 * Shows one row per ServerBean. The row whose display name equals selectedName gets the check mark
 * and blue text.
 */
public class ServerListAdapter extends BaseAdapter {

    /**
     * Never null, so getView can call equals on it directly; while empty, only a server whose
     * display name is also empty gets the check mark.
     */
    private String selectedName = "";
    private List<ServerBean> servers;

    /**
     * With no config, the fastest_vip entry is selected. A vip config is marked only while
     * connected, a non-vip one only while disconnected; otherwise selectedName stays empty.
     */
    public ServerListAdapter(boolean isConnected) {
        if (VpnManager.getInstance().getServerConfig() == null) {
            selectedName = BaseApplication.getInstance().getString(R.string.fastest_vip);
        } else {
            if (VpnManager.getInstance().getServerConfig().vip) {
                if (isConnected) {
                    selectedName = VpnManager.getInstance().getServerConfig().title;
                }
            } else {
                if (!isConnected) {
                    selectedName = VpnManager.getInstance().getServerConfig().title;
                }
            }
        }
    }

    /**
     * Unlike the constructor, this ignores the vip flag. When disconnected nothing is checked;
     * when connected the config title is checked, or fastest_vip when there is no config.
     */
    public void refreshSelection(boolean isConnected) {
        selectedName = "";
        if (isConnected) {
            if (VpnManager.getInstance().getServerConfig() == null) {
                selectedName = BaseApplication.getInstance().getString(R.string.fastest_vip);
            } else {
                selectedName = VpnManager.getInstance().getServerConfig().title;
            }
        }
        // Redraws the visible rows so the check mark moves without replacing the server list.
        notifyDataSetChanged();
    }

    public void setServers(List<ServerBean> servers) {
        this.servers = servers;
    }

    @Override
    public int getCount() {
        return servers.size();
    }

    @Override
    public Object getItem(int position) {
        return servers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ServerViewHolder serverViewHolder;
        if (convertView == null) {
            serverViewHolder = new ServerViewHolder();
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.server_item, null);
            serverViewHolder.nameView = convertView.findViewById(R.id.name);
            serverViewHolder.flagView = convertView.findViewById(R.id.flag);
            serverViewHolder.checkView = convertView.findViewById(R.id.check);
            serverViewHolder.rowLayout = convertView.findViewById(R.id.row_layout);
            convertView.setTag(serverViewHolder);
        } else {
            serverViewHolder = (ServerViewHolder) convertView.getTag();
        }

        ServerBean serverBean = servers.get(position);

        // Both branches set visibility and colour, since a recycled row otherwise keeps the
        // highlight of the row it showed before.
        if (selectedName.equals(serverBean.getDisplayName())) {
            serverViewHolder.checkView.setVisibility(View.VISIBLE);
            serverViewHolder.nameView.setTextColor(Color.parseColor("#2787FF"));
        } else {
            serverViewHolder.checkView.setVisibility(View.GONE);
            serverViewHolder.nameView.setTextColor(Color.parseColor("#ffffff"));
        }
        Drawable drawable = FlagUtils.getFlagDrawable(parent.getContext(), serverBean.getCountryCode());
        // The fastest icon is used when FlagUtils has no drawable for the country code or when the
        // row is the fastest_vip entry itself.
        if (drawable == null || serverBean.getDisplayName().equals(BaseApplication.getInstance().getString(R.string.fastest_vip))) {
            serverViewHolder.flagView.setImageDrawable(FlagUtils.getDrawable(parent.getContext(), R.drawable.fastest));
        } else {
            serverViewHolder.flagView.setImageDrawable(drawable);
        }

        String country = serverBean.getCountryCode();
        // An empty or null country code marks the automatic entry: countryCode "" shows the
        // fastest_vip text even when displayName holds something else.
        if (!TextUtils.isEmpty(country)) {
            serverViewHolder.nameView.setText(serverBean.getDisplayName());
        } else {
            serverViewHolder.nameView.setText(parent.getContext().getString(R.string.fastest_vip));
        }

        return convertView;
    }

    class ServerViewHolder {
        private TextView nameView;
        private ImageView flagView;
        private ImageView checkView;
        private RelativeLayout rowLayout;
    }
}
