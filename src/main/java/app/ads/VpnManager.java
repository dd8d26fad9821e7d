package app.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.VpnService;
import android.os.Handler;
import android.os.Looper;

import com.cyveria.vpn.base.BaseApplication;

import java.net.Socket;

/**
 * Keeps the chosen server and the state of the tunnel TunnelService opens to it. Every callback
 * runs on the main thread.
 */
public class VpnManager {

    public interface VpnCallback {
        void onConnectRequested();

        void onPrepared();

        void onConnected(boolean justConnected);

        void onDisconnected();

        void onStopped(boolean normal);
    }

    private static VpnManager instance;

    private VpnCallback listener;
    private ServerInfo serverConfig;
    private boolean connecting;
    private boolean connected;
    // Read by TunnelService: the address the tunnel opens, and the service while it runs.
    String serverAddress;
    TunnelService service;

    public static VpnManager getInstance() {
        if (instance == null) {
            instance = new VpnManager();
        }
        return instance;
    }

    public void setListener(VpnCallback listener) {
        this.listener = listener;
    }

    public ServerInfo getServerConfig() {
        return serverConfig;
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean isConnecting() {
        return connecting;
    }

    public void buildProfile(String ip) {
        serverAddress = ip;
    }

    public void connect(ServerInfo info) {
        serverConfig = info;
        if (listener != null) {
            listener.onConnectRequested();
        }
    }

    /**
     * Asks the system for VPN consent first when it is needed; the activity gets the answer for
     * request 1002 and calls startVpn() on RESULT_OK.
     */
    public void prepareAndStart(Activity activity) {
        Intent consent = VpnService.prepare(activity);
        if (consent != null) {
            activity.startActivityForResult(consent, 1002);
        } else {
            startVpn();
        }
    }

    public void startVpn() {
        connecting = true;
        connected = false;
        if (listener != null) {
            listener.onPrepared();
        }
        Context context = BaseApplication.getInstance();
        context.startService(new Intent(context, TunnelService.class));
    }

    public void stopVpn(boolean normal) {
        if (service != null) {
            service.stop();
            service = null;
        }
        connecting = false;
        connected = false;
        if (listener != null) {
            listener.onStopped(normal);
        }
    }

    /**
     * Called by TunnelService off the main thread once its socket connected or failed. A result
     * for a socket that was closed or replaced in the meantime is dropped.
     */
    void onSocketResult(final Socket socket, final boolean success) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (service == null || service.socket != socket) {
                    return;
                }
                connecting = false;
                connected = success;
                if (!success) {
                    service.stop();
                    service = null;
                }
                if (listener != null) {
                    if (success) {
                        listener.onConnected(true);
                    } else {
                        listener.onDisconnected();
                    }
                }
            }
        });
    }
}
