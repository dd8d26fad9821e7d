/*
 * Lists VPN servers in two swipeable pages built from server data cached in preferences, and
 * connects to the tapped server before closing. loadServerData parses the stored string into
 * fastServers and freeServers, which two ServerListAdapters display. A refresh, whether started
 * here or elsewhere, reports back through EventBus as an Integer, after which the lists are
 * reloaded. Tapping a free server may first show a RewardDialog, and the connection is then made
 * when that dialog is dismissed. The activity registers with EventBus in onCreate and unregisters
 * in onDestroy, so it receives refresh events only while it exists.
 */
package com.cyveria.vpn.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.cyveria.vpn.R;
import com.cyveria.vpn.adapter.ServerListAdapter;
import com.cyveria.vpn.adapter.ServerViewPagerAdapter;
import com.cyveria.vpn.base.BaseActivity;
import com.cyveria.vpn.bean.ServerBean;
import com.cyveria.vpn.bean.ServerGroupBean;
import com.cyveria.vpn.view.RewardDialog;
import com.cyveria.vpn.view.ServerRefreshView;

import app.config.Preferences;
import app.ads.NetUtils;
import app.ads.ServerInfo;
import app.ads.ServerRefresher;
import app.ads.VpnManager;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ServerListActivity extends BaseActivity {

    /**
     * Filled from getServers of the parsed group; stays null if parsing returns null.
     */
    private List<ServerBean> fastServers;
    /**
     * Filled from getFallbackServers and shown by the adapter built with true.
     */
    private List<ServerBean> freeServers;
    private ListView freeServerList;
    private TabLayout tabLayout;
    private ListView fastServerList;
    private ServerListAdapter fastAdapter;
    private ServerListAdapter freeAdapter;
    private ViewPager viewPager;
    private ServerViewPagerAdapter pagerAdapter;
    private RewardDialog rewardDialog;
    private ServerRefreshView refreshView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_server_list);
        EventBus.getDefault().register(this);
        // Each list is inflated with no parent and handed to the pager adapter as one page.
        fastServerList = (ListView) LayoutInflater.from(this).inflate(R.layout.list_layout, null);
        freeServerList = (ListView) LayoutInflater.from(this).inflate(R.layout.list_layout, null);
        viewPager = findViewById(R.id.view_pager);
        tabLayout = findViewById(R.id.tab_layout);
        refreshView = findViewById(R.id.refresh);
        // A refresh already running only needs the spinner, since its completion event will update
        // the lists; with no cached data yet, a refresh is started here.
        if (ServerRefresher.getInstance().refreshing) {
            refreshView.startRefreshing();
        } else if (TextUtils.isEmpty(Preferences.getString("server_data_key_new", ""))) {
            refreshView.startRefreshing();
            ServerRefresher.getInstance().refresh(false);
        }
        refreshView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps during a running refresh are ignored, so only one refresh is started at a
                // time.
                if (ServerRefresher.getInstance().refreshing) {
                    return;
                }
                refreshView.startRefreshing();
                ServerRefresher.getInstance().refresh(false);
            }
        });
        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setupViews();
    }

    /**
     * Server data must be loaded first, because the adapters below are given the lists directly.
     */
    private void setupViews() {
        loadServerData();
        pagerAdapter = new ServerViewPagerAdapter();
        // Page order puts the free list at index 0 and the fast list at index 1; tab selection
        // switches pages by the same index.
        pagerAdapter.views.add(freeServerList);
        pagerAdapter.views.add(fastServerList);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.addTab(tabLayout.newTab().setText("FAST"));
        tabLayout.addTab(tabLayout.newTab().setText("FREE"));
        tabLayout.setupWithViewPager(viewPager);
        // Selecting a tab moves the pager to the page with the same position.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        fastAdapter = new ServerListAdapter(false);
        fastAdapter.setServers(fastServers);
        fastServerList.setAdapter(fastAdapter);
        fastServerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(android.widget.AdapterView<?> parent, android.view.View view, int position, long id) {
                // Positions past the end of fastServers are ignored.
                if (position < fastServers.size()) {
                    ServerBean server = fastServers.get(position);
                    // Fast-list servers connect with vip false; the profile is built from the
                    // server IP before connect is called.
                    ServerInfo serverInfo = new ServerInfo();
                    serverInfo.title = server.getDisplayName();
                    serverInfo.countryCode = server.getCountryCode();
                    serverInfo.server = server.getServerIp();
                    serverInfo.vip = false;
                    serverInfo.accountId = server.getId();
                    serverInfo.port = server.getPort();
                    VpnManager.getInstance().buildProfile(server.getServerIp());
                    VpnManager.getInstance().connect(serverInfo);
                    // Marks this adapter as holding the selection and clears the other, then
                    // closes the list.
                    fastAdapter.refreshSelection(true);
                    freeAdapter.refreshSelection(false);
                    ServerListActivity.this.finish();
                }
            }
        });

        freeAdapter = new ServerListAdapter(true);
        freeAdapter.setServers(freeServers);
        freeServerList.setAdapter(freeAdapter);
        freeServerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(android.widget.AdapterView<?> parent, android.view.View view, int position, long id) {
                if (position < freeServers.size()) {
                    ServerBean server = freeServers.get(position);
                    // Until REWARD_NOTE is true, connecting goes through the reward dialog, which
                    // is created once and reused. The connection is made in its dismiss listener,
                    // which Android calls however the dialog is dismissed.
                    if (!Preferences.getBoolean("REWARD_NOTE", false)) {
                        if (rewardDialog == null) {
                            rewardDialog = new RewardDialog(ServerListActivity.this);
                        }
                        // The listener is replaced on every tap so it captures the server that was
                        // just tapped.
                        rewardDialog.dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                ServerInfo serverInfo = new ServerInfo();
                                serverInfo.title = server.getDisplayName();
                                serverInfo.countryCode = server.getCountryCode();
                                serverInfo.server = server.getServerIp();
                                // Free-list servers connect with vip true.
                                serverInfo.vip = true;
                                serverInfo.accountId = server.getId();
                                serverInfo.port = server.getPort();
                                VpnManager.getInstance().buildProfile(server.getServerIp());
                                VpnManager.getInstance().connect(serverInfo);
                                freeAdapter.refreshSelection(true);
                                fastAdapter.refreshSelection(false);
                                ServerListActivity.this.finish();
                            }
                        });
                        rewardDialog.show();
                    } else {
                        // With the reward note already seen, connect at once with the same
                        // settings as the dialog path.
                        ServerInfo serverInfo = new ServerInfo();
                        serverInfo.title = server.getDisplayName();
                        serverInfo.countryCode = server.getCountryCode();
                        serverInfo.server = server.getServerIp();
                        serverInfo.vip = true;
                        serverInfo.accountId = server.getId();
                        serverInfo.port = server.getPort();
                        VpnManager.getInstance().buildProfile(server.getServerIp());
                        VpnManager.getInstance().connect(serverInfo);
                        freeAdapter.refreshSelection(true);
                        fastAdapter.refreshSelection(false);
                        ServerListActivity.this.finish();
                    }
                }
            }
        });
    }

    /**
     * If parsing returns null, the previously loaded lists are kept unchanged.
     */
    private void loadServerData() {
        String serverData = Preferences.getString("server_data_key_new", "");
        ServerGroupBean serverGroup = NetUtils.parseServers(serverData);
        if (serverGroup != null) {
            fastServers = serverGroup.getServers();
            freeServers = serverGroup.getFallbackServers();
        }
    }

    /**
     * Unregisters to match the EventBus registration in onCreate.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs on the main thread: 1 means the refresh succeeded and 2 that it failed; any other value
     * is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventRefreshServerData(Integer type) {
        if (type == 1) {
            refreshView.stopRefreshing();
            loadServerData();
            fastAdapter.setServers(fastServers);
            freeAdapter.setServers(freeServers);
            // Setting the adapters again makes both lists redraw with the newly loaded data.
            fastServerList.setAdapter(fastAdapter);
            freeServerList.setAdapter(freeAdapter);
            Toast.makeText(this, getString(R.string.server_refresh_success), Toast.LENGTH_SHORT).show();
        } else if (type == 2) {
            refreshView.stopRefreshing();
            Toast.makeText(this, getString(R.string.server_refresh_failed), Toast.LENGTH_SHORT).show();
        }
    }
}
