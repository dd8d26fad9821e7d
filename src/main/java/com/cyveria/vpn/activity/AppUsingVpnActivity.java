/*
 * Fills AppProxyManager's shared allApps list with installed apps and shows it through an adapter
 * that reads that list directly. Tapping a row flips the app's membership in the manager's
 * selected set and redraws. TunnelService reads that same set when it builds the interface, so
 * changes take effect on the next tunnel start. Each checkbox shows the inverse of selection:
 * ticked means the app goes through the VPN.
 */
package com.cyveria.vpn.activity;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.cyveria.vpn.R;
import com.cyveria.vpn.base.BaseActivity;

import app.config.AppInfo;
import app.config.AppProxyManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Installed apps, each ticked while it goes through the VPN. Unticking one adds it to the
 * selected apps, which bypass the VPN.
 */
public class AppUsingVpnActivity extends BaseActivity {

    private AppProxyManager proxyManager;
    private BaseAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_using_vpn);
        Toolbar toolbar = findViewById(R.id.apps_toolbar);
        toolbar.setTitle(R.string.apps_using_vpn_title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The same manager instance TunnelService uses for its disallowed apps.
        proxyManager = AppProxyManager.getInstance(this);
        // Must run before the adapter is set, because the adapter reads allApps for its count and
        // rows.
        loadApps();
        ListView appList = findViewById(R.id.app_list);
        adapter = new AppAdapter();
        appList.setAdapter(adapter);
        appList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes allApps directly, which works because the adapter's rows
                // are that list in the same order.
                String pkg = proxyManager.allApps.get(position).getPackageName();
                if (proxyManager.isSelectedApp(pkg)) {
                    proxyManager.removeSelectedApp(pkg);
                } else {
                    proxyManager.addSelectedApp(pkg);
                }
                // Redraws the rows so the tapped checkbox shows the new state.
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Every installed app but this one, which the VPN service handles by itself.
     */
    private void loadApps() {
        PackageManager pm = getPackageManager();
        List<AppInfo> apps = new ArrayList<>();
        // Runs on the main thread and includes system apps, loading each label and icon.
        for (ApplicationInfo app : pm.getInstalledApplications(0)) {
            // Skipped because TunnelService decides this app's own routing through
            // isAllowProxySelf.
            if (app.packageName.equals(getPackageName())) {
                continue;
            }
            AppInfo info = new AppInfo();
            info.setLabel(app.loadLabel(pm).toString());
            info.setPackageName(app.packageName);
            info.setIcon(app.loadIcon(pm));
            apps.add(info);
        }
        // Sorted by AppInfo's natural ordering.
        Collections.sort(apps);
        // Clearing first means a recreated screen replaces the list instead of appending
        // duplicates.
        proxyManager.allApps.clear();
        proxyManager.allApps.addAll(apps);
    }

    private class AppAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return proxyManager.allApps.size();
        }

        @Override
        public Object getItem(int position) {
            return proxyManager.allApps.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, since the list has no other stable key.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused, and the icon, label and checkbox are all set again below,
            // so no stale row data remains.
            if (convertView == null) {
                convertView = LayoutInflater.from(AppUsingVpnActivity.this)
                        .inflate(R.layout.app_proxy_item, parent, false);
            }
            AppInfo info = proxyManager.allApps.get(position);
            ((ImageView) convertView.findViewById(R.id.app_icon)).setImageDrawable(info.getIcon());
            ((TextView) convertView.findViewById(R.id.app_label)).setText(info.getLabel());
            ((CheckBox) convertView.findViewById(R.id.app_check))
                    .setChecked(!proxyManager.isSelectedApp(info.getPackageName()));
            return convertView;
        }
    }
}
