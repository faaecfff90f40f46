package datasource;

import java.io.FileInputStream;
import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.concurrent.LinkedBlockingQueue;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ServerHandshake;

import app.util.TlsContextFactory;
import device2.IoFailureException;
import ssl.SslSettings;

/**
 * The WebSocket connection of a WebSocketClient data source (ws:// or, with SSL on, wss:// to the
 * configured address and port). Received messages are queued as text; the end of the connection
 * is queued as the end-of-stream marker "\u0004".
 */
public final class DataColumn extends org.java_websocket.client.WebSocketClient {
    public final LinkedBlockingQueue<String> messages = new LinkedBlockingQueue<>();
    public final WebSocket socket = this;
    public final WebSocketClient owner;
    public ServerHandshake handshake;

    public DataColumn(SslConnectionConfig config, WebSocketClient owner) throws Exception {
        // The relay-server page stores the address as a URL ("wss://host"), which keeps its scheme.
        super(new URI((config.address.contains("://") ? "" : config.sslSettings.enabled ? "wss://" : "ws://") + config.address + ":" + config.port));
        this.owner = owner;
        SslSettings ssl = config.sslSettings;
        if (ssl.enabled) {
            SSLContext context;
            if (ssl.keystoreEnabled) {
                // The own keystore holds the certificates that are trusted.
                KeyStore store = KeyStore.getInstance(ssl.keyStoreType);
                try (FileInputStream in = new FileInputStream(ssl.keystoreFile)) {
                    store.load(in, ssl.keyStorePassword.toCharArray());
                }
                TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                trust.init(store);
                context = SSLContext.getInstance("TLSv1.2");
                context.init(null, trust.getTrustManagers(), null);
            } else {
                context = TlsContextFactory.createTlsContext(null);
            }
            setSocketFactory(context.getSocketFactory());
        }
    }

    @Override
    public void onOpen(ServerHandshake handshake) {
        this.handshake = handshake;
    }

    @Override
    public void onMessage(String message) {
        messages.offer(message);
    }

    @Override
    public void onMessage(ByteBuffer message) {
        byte[] bytes = new byte[message.remaining()];
        message.get(bytes);
        messages.offer(new String(bytes, StandardCharsets.UTF_8));
    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
        messages.offer("\u0004");
    }

    @Override
    public void onError(Exception ex) {
        owner.fail(new IoFailureException(ex));
    }
}
