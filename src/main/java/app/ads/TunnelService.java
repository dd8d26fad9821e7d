package app.ads;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.VpnService;
import android.os.ParcelFileDescriptor;

import app.config.AppInfo;
import app.config.AppProxyManager;
import app.config.Preferences;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.channels.SocketChannel;

/**
 * The app's VpnService. Each start builds the interface for the server VpnManager holds, routing
 * everything but the apps chosen to bypass it, and opens a protected socket to that server.
 */
public class TunnelService extends VpnService {

    private static final int CONNECT_TIMEOUT = 10000;

    private ParcelFileDescriptor tun;
    Socket socket;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        final VpnManager manager = VpnManager.getInstance();
        // A new start replaces the tunnel to the last server.
        closeTunnel();
        manager.service = this;
        try {
            Builder builder = new Builder();
            builder.setSession(manager.getServerConfig().title);
            builder.addAddress(InetAddress.getByName("10.8.0.2"), 32);
            builder.addRoute(InetAddress.getByName("0.0.0.0"), 0);
            for (AppInfo app : AppProxyManager.getInstance(this).selectedApps) {
                disallow(builder, app.getPackageName());
            }
            if (!Preferences.isAllowProxySelf()) {
                disallow(builder, getPackageName());
            }
            tun = builder.establish();
            socket = SocketChannel.open().socket();
        } catch (IOException e) {
            e.printStackTrace();
        }

        final boolean established = tun != null;
        final Socket target = socket;
        final String host = manager.serverAddress;
        final int port = manager.getServerConfig().port;
        new Thread() {
            @Override
            public void run() {
                boolean success = false;
                // Unprotected, the socket's own traffic would loop back into the tunnel.
                if (established && target != null && protect(target)) {
                    try {
                        target.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT);
                        success = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                manager.onSocketResult(target, success);
            }
        }.start();
        return START_NOT_STICKY;
    }

    private void disallow(Builder builder, String packageName) {
        try {
            builder.addDisallowedApplication(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            // Uninstalled since it was chosen: there is nothing left to keep out.
        }
    }

    private void closeTunnel() {
        try {
            if (socket != null) {
                socket.close();
            }
            if (tun != null) {
                tun.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        socket = null;
        tun = null;
    }

    /**
     * The user or another VPN app took the VPN away: the connection is over.
     */
    @Override
    public void onRevoke() {
        VpnManager.getInstance().stopVpn(false);
    }

    void stop() {
        closeTunnel();
        stopSelf();
    }
}
