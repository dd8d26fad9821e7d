package app.ads;

/**
 * The server the user picked, as ServerListActivity fills it in.
 */
public class ServerInfo {
    public String title;
    public String countryCode;
    public String server;
    public int port;
    public String accountId;
    public boolean vip;
}
