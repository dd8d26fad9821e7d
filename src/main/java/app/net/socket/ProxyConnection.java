package app.net.socket;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;

/**
 * Plain connection that reports itself ready at once.
 */
public class ProxyConnection extends SocketConnection {

    /**
     * Creates a ProxyConnection using a socket address and selector.
     *
     * @param address  The address to which the socket will be connected.
     * @param selector The selector to use.
     */
    public ProxyConnection(InetSocketAddress address, Selector selector) throws Exception {
        // Both constructors only forward to SocketConnection; this class adds no state of its own.
        super(address, selector);
    }

    /**
     * Creates a ProxyConnection using a socketChannel and selector.
     *
     * @param channel  The socket channel to use.
     * @param selector The selector to use.
     */
    public ProxyConnection(SocketChannel channel, Selector selector) {
        super(channel, selector);
    }

    @Override
    protected void onOpen(ByteBuffer data) throws Exception {
        // Nothing to do by default
    }

    @Override
    protected void onWrite(ByteBuffer data) throws Exception {
        // Nothing to do by default
    }

    @Override
    protected void onData(ByteBuffer data) throws Exception {
        // Every incoming chunk calls notifyReady, and the buffer is left unread here, so any data
        // handling belongs to the caller of notifyReady.
        notifyReady();
    }

    @Override
    protected boolean isReady() {
        // Readiness never depends on received data, so this is true from the start.
        return true;
    }

    @Override
    protected void onClose() {
        // Nothing to do by default
    }
}
