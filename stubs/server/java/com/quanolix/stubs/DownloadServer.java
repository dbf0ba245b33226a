// Stand-in for the app's download servers (app categories, the server notification, tunes):
// a small HTTPS static file server for tests and local runs, not the real service.
package com.quanolix.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Serves the folder stubs/server/files (or -Dtest.server.files) on port 443 for every host name:
 * the request path alone picks the file. 200 with the file's bytes, 404 when there is none.
 * The key store comes from -Dtest.tls.keystore (PKCS12, password changeit).
 * The host names reach this machine through -Djdk.net.hosts.file, the certificate is trusted
 * through -Djavax.net.ssl.trustStore (see pom.xml, surefire argLine).
 */
public class DownloadServer {

    private static final String RUNNING = "test.server.running";
    private static HttpsServer server;

    /**
     * Starts the server once; later calls return at once. A copy of this class loaded by another
     * Robolectric sandbox finds the port taken by the running server and also returns.
     */
    public static synchronized void start() throws Exception {
        if (server != null)
            return;
        Path root = Paths.get(System.getProperty("test.server.files", "stubs/server/files")).toAbsolutePath().normalize();
        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("test.tls.keystore", "target/tls/server.p12"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, password);
        SSLContext sslContext = SSLContext.getInstance("TLS", "SunJSSE");
        sslContext.init(keyManagers.getKeyManagers(), null, null);

        HttpsServer https;
        try {
            https = HttpsServer.create(new InetSocketAddress(443), 0);
        } catch (BindException e) {
            if (System.getProperty(RUNNING) != null)
                return;
            throw e;
        }
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext));
        https.createContext("/", exchange -> serve(root, exchange));
        // Each exchange on its own thread: a kept-alive connection waiting for its next request
        // must not hold up the handshake of a new one.
        https.setExecutor(Executors.newCachedThreadPool());
        https.start();
        server = https;
        System.setProperty(RUNNING, "true");
    }

    public static synchronized void stop() {
        if (server == null)
            return;
        server.stop(0);
        server = null;
        System.clearProperty(RUNNING);
    }

    private static void serve(Path root, HttpExchange exchange) throws IOException {
        Path file = root.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
        if (!file.startsWith(root) || !Files.isRegularFile(file)) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] body = Files.readAllBytes(file);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Standalone: serves until the process is ended. */
    public static void main(String[] args) throws Exception {
        start();
        System.out.println("Download server stand-in on https://localhost:443/ serving "
                + System.getProperty("test.server.files", "stubs/server/files"));
    }
}
