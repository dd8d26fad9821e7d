package com.cyveria.vpn.bean;

import java.io.Serializable;

import org.json.JSONObject;

public class ServerBean implements Serializable {
    private String countryCode;
    private String displayName;
    private boolean vip;
    private String serverIp;
    private int port;
    private String index;
    private String id;

    /**
     * A null json leaves every field at its default (null strings, port 0). Missing keys give "" or
     * 0. displayName and vip are never read from JSON; callers set them.
     */
    public ServerBean(JSONObject json) {
        if (json != null) {
            serverIp = json.optString("serverIp");
            countryCode = json.optString("countryCode");
            port = json.optInt("port");
            index = json.optString("index");
            id = json.optString("id");
        }
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getId() {
        return id;
    }

    public String getIndex() {
        return index;
    }

    public int getPort() {
        return port;
    }

    public String getServerIp() {
        return serverIp;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setVip(boolean vip) {
        this.vip = vip;
    }
}
