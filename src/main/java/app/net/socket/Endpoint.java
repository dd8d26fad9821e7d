package app.net.socket;

import java.net.InetSocketAddress;

/**
 * Generic addressable endpoint in a network.
 */
public abstract class Endpoint {

    /**
     * The address of this endpoint.
     */
    public InetSocketAddress address;
}
