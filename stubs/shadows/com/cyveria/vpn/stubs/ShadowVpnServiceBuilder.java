package com.cyveria.vpn.stubs;

import android.net.VpnService;
import android.os.ParcelFileDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the tun device, which doesn't exist under Robolectric: a shadow of
 * VpnService.Builder whose establish() hands out one end of a pipe, and which keeps what the
 * service configured for tests to read.
 */
@Implements(VpnService.Builder.class)
public class ShadowVpnServiceBuilder {

    /** The builder that established the latest interface. */
    public static ShadowVpnServiceBuilder established;

    public String session;
    public final List<String> addresses = new ArrayList<>();
    public final List<String> routes = new ArrayList<>();
    public final List<String> disallowedApps = new ArrayList<>();

    @RealObject
    private VpnService.Builder realBuilder;

    @Implementation
    protected VpnService.Builder setSession(String session) {
        this.session = session;
        return realBuilder;
    }

    @Implementation
    protected VpnService.Builder addAddress(InetAddress address, int prefixLength) {
        addresses.add(address.getHostAddress() + "/" + prefixLength);
        return realBuilder;
    }

    @Implementation
    protected VpnService.Builder addRoute(InetAddress address, int prefixLength) {
        routes.add(address.getHostAddress() + "/" + prefixLength);
        return realBuilder;
    }

    @Implementation
    protected VpnService.Builder addDisallowedApplication(String packageName) {
        disallowedApps.add(packageName);
        return realBuilder;
    }

    @Implementation
    protected ParcelFileDescriptor establish() {
        established = this;
        try {
            ParcelFileDescriptor[] pipe = ParcelFileDescriptor.createPipe();
            // The other end would be the device's; nothing reads or writes through it here.
            pipe[1].close();
            return pipe[0];
        } catch (IOException e) {
            // As without consent: no interface.
            return null;
        }
    }
}
