package datasource;

import java.io.File;
import java.io.FileInputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.jetbrains.annotations.NotNull;

import app.common.TaskDispatcher;
import app.util.TlsContextFactory;
import device2.IoFailureException;
import handle.ConnectionHandle;
import handle.ServerHandle;
import lombok.SneakyThrows;
import server.ServerBase;
import ssl.SslSettings;

/**
 * Server endpoint whose connection handle is swapped for a TLS one when the datasource's SSL
 * settings are enabled; otherwise the inherited handle is kept.
 */
public final class SocketEndpoint extends ServerBase {
  public final ArrayBlockingQueue queue;
  public final WebSocketServerConnection handler;
  public ServerHandle channel;
  public InetSocketAddress localAddress;

  @SneakyThrows
  public SocketEndpoint(@NotNull SslServerDatasource config, @NotNull WebSocketServerConnection handler) {
    super(new InetSocketAddress(config.port));
    // Bounded to 1024 entries; once full, further offers block or are refused.
    this.queue = new ArrayBlockingQueue(1024);
    this.channel = null;
    this.localAddress = null;
    this.handler = handler;
    SslSettings sslConfig = config.sslConfig;
    if(sslConfig.enabled) {
      SSLContext ssl;
      // With custom keys, one keystore supplies both the server key and the trusted certificates.
      if(sslConfig.customKeys) {
        String storeType = (String)sslConfig.keyStoreType;
        String storePath = (String)sslConfig.keyStorePath;
        String storePass = (String)sslConfig.keyStorePassword;
        String keyPass = (String)sslConfig.keyPassword;
        // The TLS version is fixed here only for the custom-key path.
        ssl = SSLContext.getInstance("TLSv1.2");
        KeyStore store = KeyStore.getInstance(storeType);
        File filePath = new File(storePath);
        store.load(new FileInputStream(filePath), storePass.toCharArray());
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
      TaskDispatcher upgrade = new TaskDispatcher(27, false);
      // Guards against a null context from createTlsContext before it is installed.
      if(ssl == null || tasker == null)
        throw new IllegalArgumentException();
      upgrade.sslContext = ssl;
      upgrade.executor = tasker;
      // close the previous handle before installing the TLS one
      ConnectionHandle old = connectionHandle;
      if(old != null)
        old.close();
      connectionHandle = upgrade;
    }
  }

  @Override
  public final void onError(Exception e) {
    handler.fail(new IoFailureException(e));
  }
}
