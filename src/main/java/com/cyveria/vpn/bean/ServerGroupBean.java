/*
 * Serializable holder for two server lists, the primary servers and a fallback set; the setters
 * store the given lists as they are, and both stay null until set.
 */
package com.cyveria.vpn.bean;

import java.io.Serializable;
import java.util.List;

public class ServerGroupBean implements Serializable {
    private List<ServerBean> servers;
    private List<ServerBean> fallbackServers;

    public List<ServerBean> getServers() {
        return servers;
    }

    public List<ServerBean> getFallbackServers() {
        return fallbackServers;
    }

    public void setServers(List<ServerBean> servers) {
        this.servers = servers;
    }

    public void setFallbackServers(List<ServerBean> fallbackServers) {
        this.fallbackServers = fallbackServers;
    }
}
