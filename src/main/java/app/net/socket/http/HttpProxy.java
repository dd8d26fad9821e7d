package app.net.socket.http;

import android.net.Uri;

import app.net.socket.Endpoint;

import java.net.InetSocketAddress;

/**
 * The endpoint of a HTTP Proxy.
 */
public class HttpProxy extends Endpoint {
    /**
     * The username used to log into this endpoint specified.
     */
    public String username;

    /**
     * The password used to log into this endpoint specified.
     */
    public String password;

    /**
     * Parses a given URL and creates its corresponding endpoint representation.
     *
     * @param url The URL to parse.
     * @return The created endpoint.
     */
    public static HttpProxy parse(String url) {
        HttpProxy endpoint = new HttpProxy();

        Uri uri = Uri.parse(url);

        String userInfo = uri.getUserInfo();
        if (userInfo != null) {
            // The password is everything after the first colon.
            String[] values = userInfo.split(":", 2);
            endpoint.username = values[0];
            if (values.length >= 2)
                endpoint.password = values[1];
        }

        // The URL must carry an explicit port: Uri reports -1 when none is given, and
        // InetSocketAddress rejects it.
        endpoint.address = new InetSocketAddress(uri.getHost(), uri.getPort());
        return endpoint;
    }

    /**
     * Returns whether this endpoint has the same value as another or not.
     *
     * @param obj Object to compare with.
     * @return True if this endpoint has the same value as another.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) return false;
        // Equality follows toString, so two proxies match only if username, password and address
        // all match; null credentials print as "null".
        return obj.toString().equals(this.toString());
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }

    /**
     * Return the string representation of this endpoint.
     */
    @Override
    public String toString() {
        return String.format("http://%s:%s@%s", username, password, address);
    }
}
