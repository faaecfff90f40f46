package datasource;

import java.io.File;
import java.io.FileInputStream;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.jetbrains.annotations.NotNull;

import app.util.TlsContextFactory;
import device2.IoFailureException;
import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.DefaultSSLWebSocketServerFactory;
import org.java_websocket.server.WebSocketServer;
import ssl.SslSettings;

/**
 * Server endpoint whose connection handle is swapped for a TLS one when the datasource's SSL
 * settings are enabled; otherwise the inherited handle is kept.
 */
public final class SocketEndpoint extends WebSocketServer {
  public final ArrayBlockingQueue<String> queue;
  public final WebSocketServerConnection handler;
  public WebSocket channel;
  public InetSocketAddress localAddress;

  public SocketEndpoint(@NotNull SslServerDatasource config, @NotNull WebSocketServerConnection handler) throws Exception {
    super(new InetSocketAddress(config.port));
    // Bounded to 1024 entries; once full, further offers block or are refused.
    this.queue = new ArrayBlockingQueue<>(1024);
    this.channel = null;
    this.localAddress = null;
    this.handler = handler;
    SslSettings sslConfig = config.sslConfig;
    if(sslConfig.enabled) {
      SSLContext ssl;
      // With custom keys, one keystore supplies both the server key and the trusted certificates.
      if(sslConfig.keystoreEnabled) {
        String storeType = sslConfig.keyStoreType;
        String storePath = sslConfig.keystoreFile;
        String storePass = sslConfig.keyStorePassword;
        String keyPass = sslConfig.keyPassword;
        // The TLS version is fixed here only for the custom-key path.
        ssl = SSLContext.getInstance("TLSv1.2");
        KeyStore store = KeyStore.getInstance(storeType);
        File filePath = new File(storePath);
        try(FileInputStream in = new FileInputStream(filePath)) {
          store.load(in, storePass.toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(
            KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, keyPass.toCharArray());
        TrustManagerFactory trust = TrustManagerFactory.getInstance(
            TrustManagerFactory.getDefaultAlgorithm());
        trust.init(store);
        // A null SecureRandom makes the context use the platform's default randomness source.
        ssl.init(keys.getKeyManagers(), trust.getTrustManagers(), null);
      }
      else
        ssl = TlsContextFactory.createTlsContext(null);
      ScheduledExecutorService tasker = Executors.newSingleThreadScheduledExecutor();
      // Guards against a null context from createTlsContext before it is installed.
      if(ssl == null || tasker == null)
        throw new IllegalArgumentException();
      // installing the TLS factory closes the previous one
      setWebSocketFactory(new DefaultSSLWebSocketServerFactory(ssl, tasker));
    }
  }

  @Override
  public final void onError(WebSocket conn, Exception e) {
    handler.fail(new IoFailureException(e));
  }

  @Override
  public final void onStart() {
  }

  /** The newest client becomes the channel; it is reported like a TCP client. */
  @Override
  public final void onOpen(WebSocket conn, ClientHandshake handshake) {
    queue.clear();
    channel = conn;
    localAddress = conn.getRemoteSocketAddress();
    handler.clientConnected(String.valueOf(localAddress));
  }

  /** The channel's end is queued as the end-of-stream marker that ChannelAdapter reads as -1. */
  @Override
  public final void onClose(WebSocket conn, int code, String reason, boolean remote) {
    if(conn == channel) {
      channel = null;
      handler.clientDisconnected(String.valueOf(localAddress));
      try {
        queue.put("\u0004");
      } catch(InterruptedException e) {
        Thread.currentThread().interrupt();
      }
    }
  }

  @Override
  public final void onMessage(WebSocket conn, String message) {
    queue.offer(message);
  }

  @Override
  public final void onMessage(WebSocket conn, ByteBuffer message) {
    byte[] bytes = new byte[message.remaining()];
    message.get(bytes);
    queue.offer(new String(bytes, StandardCharsets.UTF_8));
  }
}
