/*
 * Stub server: stand-in for the app's config/server-list host (cloud-config.example), the ping
 * target (www.google.com) and the VPN servers, all on 127.0.0.1. Not part of the app.
 *
 * HTTPS on 127.0.0.1:443 with the keystore target/stubs.jks (made by run.sh):
 *   /getCloudConfig  -> stubs/server/getCloudConfig.json
 *   /getServerList   -> stubs/server/getServerList.json
 *   /generate_204    -> 204, empty body
 * and a plain TCP listener on every "port" named in getServerList.json, which accepts connections
 * and reads them until the peer closes.
 *
 * Run from the project root: java stubs/server/StubServer.java
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {
    static final Path DIR = Path.of("stubs/server");
    static final InetAddress LOCAL = InetAddress.getLoopbackAddress();

    public static void main(String[] args) throws Exception {
        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream("target/stubs.jks")) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress(LOCAL, 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/getCloudConfig", ex -> sendFile(ex, "getCloudConfig.json"));
        server.createContext("/getServerList", ex -> sendFile(ex, "getServerList.json"));
        server.createContext("/generate_204", ex -> {
            ex.sendResponseHeaders(204, -1);
            ex.close();
        });
        server.createContext("/", ex -> {
            ex.sendResponseHeaders(404, -1);
            ex.close();
        });
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        System.out.println("https://127.0.0.1:443 up");

        Matcher m = Pattern.compile("\"port\"\\s*:\\s*(\\d+)").matcher(Files.readString(DIR.resolve("getServerList.json")));
        while (m.find()) {
            int port = Integer.parseInt(m.group(1));
            ServerSocket socket = new ServerSocket(port, 50, LOCAL);
            Thread t = new Thread(() -> acceptLoop(socket));
            t.start();
            System.out.println("tcp 127.0.0.1:" + port + " up");
        }
    }

    static void sendFile(HttpExchange ex, String name) throws java.io.IOException {
        byte[] body = Files.readAllBytes(DIR.resolve(name));
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    static void acceptLoop(ServerSocket server) {
        while (true) {
            try {
                Socket client = server.accept();
                new Thread(() -> hold(client)).start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /** Reads and drops whatever the client sends until it closes the connection. */
    static void hold(Socket client) {
        try (Socket s = client; InputStream in = s.getInputStream()) {
            byte[] buf = new byte[8192];
            while (in.read(buf) >= 0) {
            }
        } catch (Exception ignored) {
        }
    }
}
