/*
 * Drives a Device over each of its transports against a real peer bound to the loopback address: a
 * plain ServerSocket, Socket or DatagramSocket, the JDK HttpServer, or a java_websocket server or
 * client. Every test but the last goes through start(), which turns on newline-delimited assembly
 * and waits for STARTED. The test then writes with writeData and reads whole messages with
 * nextMessage, and checks each side against what the peer saw. The device field holds the one
 * Device a test creates, so dispose() can release it whatever the outcome. All waits poll every 20
 * ms against a 5 s deadline rather than blocking.
 */
package device;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import app.util.AbstractDatasource;
import app.util.DataSourceFactory;
import com.sun.net.httpserver.HttpServer;
import config.QueueMode;
import datasource.DatasourceType;
import datasource.HttpDatasource;
import datasource.SslConnectionConfig;
import datasource.SslServerDatasource;
import datasource.TcpClientDatasource;
import datasource.TcpServerDatasource;
import datasource.TcpClientSettings;
import datasource.UdpServerSettings;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import org.java_websocket.WebSocket;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.handshake.ServerHandshake;
import org.java_websocket.server.WebSocketServer;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Each transport moves real bytes to and from a peer on 127.0.0.1, through Device as the send
 * loop drives it: start, writeData, fetchData of the assembled (newline-ended) messages, stop.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceTransportTest {
    private static final InetAddress LOCAL = InetAddress.getLoopbackAddress();
    /**
     * Set by start() or directly by the last test, and read by dispose() after each test; it stays
     * null when a test fails before a Device exists.
     */
    private Device device;

    @After
    public void dispose() {
        if (device != null) device.dispose();
    }

    /**
     * Binding to port 0 lets the system pick an unused port; the probe is closed on return, so a
     * datasource can then bind that port itself.
     */
    private static int freePort() throws Exception {
        try (ServerSocket probe = new ServerSocket(0, 1, LOCAL)) {
            return probe.getLocalPort();
        }
    }

    /**
     * The delimiter is given in its escaped text form: the Java literal is a backslash followed by
     * n, two characters, not a newline character.
     */
    private Device start(AbstractDatasource source) throws Exception {
        return start(source, "\\n");
    }

    /**
     * Assembly with a delimiter makes fetchData hand back whole messages without the delimiter;
     * the connect settings allow two attempts with a timeout of 2000 and a delay of 200 (the last
     * test uses 500 and 50).
     */
    private Device start(AbstractDatasource source, String delimiter) throws Exception {
        DeviceSettings settings = new DeviceSettings();
        settings.deviceName = "test";
        settings.connectAttempts = 2;
        settings.connectTimeout = 2000;
        settings.connectDelay = 200;
        settings.dataAssemblyEnabled = true;
        settings.dataDelimiterEnabled = true;
        settings.dataDelimiter = delimiter;
        settings.readBufferPolicy = QueueMode.GROW;
        // The device type is copied from the source so the two always agree.
        settings.deviceType = source.getType();
        settings.dataSource = source;
        device = new Device(settings, null);
        device.start();
        long end = System.currentTimeMillis() + 5000;
        // start() returns before the transport is up, so this polls every 20 ms for STARTED and
        // gives up after 5 s, letting the assert report the state actually reached.
        while (device.getState() != DeviceState.STARTED && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertEquals(DeviceState.STARTED, device.getState());
        return device;
    }

    /**
     * fetchData returns null while no complete message is queued, so this polls it every 20 ms for
     * up to 5 s and decodes the first message as UTF-8; a timeout fails the test instead of
     * hanging it.
     */
    private static String nextMessage(Device device) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            byte[] data = device.fetchData();
            if (data != null) return new String(data, StandardCharsets.UTF_8);
            Thread.sleep(20);
        }
        throw new AssertionError("no message received");
    }

    /**
     * Retries writeData every 20 ms while it throws device2.ConnectionException, and rethrows that
     * exception once the 5 s deadline has passed; any other exception ends the wait at once.
     */
    private static void writeWhenReady(Device device, String text) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            try {
                device.writeData(text.getBytes(StandardCharsets.UTF_8));
                return;
            } catch (device2.ConnectionException e) {
                // a server has no client yet
                if (System.currentTimeMillis() > end) throw e;
                Thread.sleep(20);
            }
        }
    }

    @Test
    public void tcpClientSendsAndReceivesLines() throws Exception {
        // The server is listening before start(), so the device's first connect attempt can
        // already succeed; a backlog of 1 covers its single connection.
        try (ServerSocket server = new ServerSocket(0, 1, LOCAL)) {
            start(new TcpClientDatasource("127.0.0.1", server.getLocalPort()));
            try (Socket peer = server.accept()) {
                // Reads on the peer fail after 5 s instead of blocking the test forever.
                peer.setSoTimeout(5000);
                // The bytes go out unchanged, newline included, so readLine returns exactly the
                // JSON text.
                device.writeData("{\"type\":\"PUBLISH\"}\n".getBytes(StandardCharsets.UTF_8));
                BufferedReader in = new BufferedReader(new InputStreamReader(peer.getInputStream(), StandardCharsets.UTF_8));
                assertEquals("{\"type\":\"PUBLISH\"}", in.readLine());
                // Two messages in one write: assembly splits them at each newline, so fetchData
                // returns them one at a time and in order.
                peer.getOutputStream().write("first\nsecond\n".getBytes(StandardCharsets.UTF_8));
                assertEquals("first", nextMessage(device));
                assertEquals("second", nextMessage(device));
            }
        }
    }

    @Test
    public void aCarriageReturnJustBeforeACrLfDelimiterStaysInItsMessage() throws Exception {
        try (ServerSocket server = new ServerSocket(0, 1, LOCAL)) {
            // Here the delimiter is the CR LF pair, again in escaped form.
            start(new TcpClientDatasource("127.0.0.1", server.getLocalPort()), "\\r\\n");
            try (Socket peer = server.accept()) {
                // Traced: after first come CR, CR, LF; only the final CR LF is the delimiter, so
                // the first CR stays in the message, giving first plus CR, and then second
                // follows.
                peer.getOutputStream().write("first\r\r\nsecond\r\n".getBytes(StandardCharsets.UTF_8));
                assertEquals("first\r", nextMessage(device));
                assertEquals("second", nextMessage(device));
            }
        }
    }

    @Test
    public void tcpServerServesAClient() throws Exception {
        int port = freePort();
        // A TcpServerDatasource binds a fixed port, so a free one is found first and handed to it.
        start(new TcpServerDatasource(port));
        try (Socket peer = new Socket(LOCAL, port)) {
            peer.setSoTimeout(5000);
            peer.getOutputStream().write("hello\n".getBytes(StandardCharsets.UTF_8));
            assertEquals("hello", nextMessage(device));
            // Written with retries, as for every server-side transport here.
            writeWhenReady(device, "answer\n");
            BufferedReader in = new BufferedReader(new InputStreamReader(peer.getInputStream(), StandardCharsets.UTF_8));
            assertEquals("answer", in.readLine());
        }
    }

    @Test
    public void udpClientSendsDatagramsAndReadsAnswers() throws Exception {
        // The peer gets a system-chosen loopback port; its 5 s timeout makes receive fail rather
        // than hang.
        try (DatagramSocket peer = new DatagramSocket(0, LOCAL)) {
            peer.setSoTimeout(5000);
            start(new TcpClientSettings("127.0.0.1", peer.getLocalPort()));
            // A source built from TcpClientSettings is expected to report UDP_CLIENT; the assert
            // pins that mapping down before any traffic.
            assertEquals(DatasourceType.UDP_CLIENT, device.dataSource.getType());
            device.writeData("ping\n".getBytes(StandardCharsets.UTF_8));
            DatagramPacket packet = new DatagramPacket(new byte[64], 64);
            peer.receive(packet);
            // The datagram carries the written bytes unchanged, newline included, since only
            // received data is assembled; the five bytes fit the 64-byte buffer.
            assertEquals("ping\n", new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8));
            byte[] answer = "pong\n".getBytes(StandardCharsets.UTF_8);
            // The answer goes to the address the ping came from, which is the device's socket, and
            // comes back assembled without its newline.
            peer.send(new DatagramPacket(answer, answer.length, packet.getSocketAddress()));
            assertEquals("pong", nextMessage(device));
        }
    }

    @Test
    public void udpServerAnswersTheLastSender() throws Exception {
        int port;
        // The probe only finds a free UDP port; closing it before start() lets the device's server
        // bind that port.
        try (DatagramSocket probe = new DatagramSocket(0, LOCAL)) {
            port = probe.getLocalPort();
        }
        start(new UdpServerSettings(port));
        try (DatagramSocket peer = new DatagramSocket(0, LOCAL)) {
            peer.setSoTimeout(5000);
            byte[] hello = "hello\n".getBytes(StandardCharsets.UTF_8);
            // The server learns the peer's address only from this datagram.
            peer.send(new DatagramPacket(hello, hello.length, new InetSocketAddress(LOCAL, port)));
            assertEquals("hello", nextMessage(device));
            // The reply is expected at the last sender's address, this peer; the write retries in
            // case the server has not yet recorded a sender.
            writeWhenReady(device, "back\n");
            DatagramPacket packet = new DatagramPacket(new byte[64], 64);
            peer.receive(packet);
            assertEquals("back\n", new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8));
        }
    }

    @Test
    public void httpClientGetsWithTheUrlEncodedDataAndQueuesTheBody() throws Exception {
        LinkedBlockingQueue<String> requests = new LinkedBlockingQueue<>();
        // Port 0 picks a free port and backlog 0 asks for the system default; the handler records
        // method and raw query, then answers 200 with a seven-byte body.
        HttpServer server = HttpServer.create(new InetSocketAddress(LOCAL, 0), 0);
        server.createContext("/", exchange -> {
            // The raw query keeps its percent-encoding, so the assert sees the query exactly as
            // the device sent it.
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getRawQuery());
            byte[] body = "stored\n".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            HttpDatasource source = (HttpDatasource) DataSourceFactory.create(DatasourceType.HTTP_CLIENT);
            // No scheme is given; the written data is appended after data=, so the request goes to
            // /scan with the data as that parameter's value.
            source.address = "127.0.0.1:" + server.getAddress().getPort() + "/scan?data=";
            ((java.util.Set<?>) source.headerKeys.target).retainAll(java.util.Collections.singleton("BODY"));
            start(source);
            device.writeData("a b&c".getBytes(StandardCharsets.UTF_8));
            // Traced: a b&c is form-encoded, the space to + and the ampersand to %26, giving the
            // query data=a+b%26c on a GET.
            assertEquals("GET data=a+b%26c", requests.poll(5, TimeUnit.SECONDS));
            // The response body is queued as received data and assembled, so its trailing newline
            // is removed.
            assertEquals("stored", nextMessage(device));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void webSocketClientTalksToAServer() throws Exception {
        LinkedBlockingQueue<String> received = new LinkedBlockingQueue<>();
        // The server greets every opening connection and collects each text or binary message it
        // receives as a UTF-8 string.
        WebSocketServer server = new WebSocketServer(new InetSocketAddress(LOCAL, freePort())) {
            @Override public void onOpen(WebSocket conn, ClientHandshake handshake) { conn.send("welcome\n"); }
            @Override public void onClose(WebSocket conn, int code, String reason, boolean remote) { }
            @Override public void onMessage(WebSocket conn, String message) { received.add(message); }
            @Override public void onMessage(WebSocket conn, java.nio.ByteBuffer message) {
                received.add(StandardCharsets.UTF_8.decode(message).toString());
            }
            @Override public void onError(WebSocket conn, Exception ex) { }
            @Override public void onStart() { }
        };
        server.start();
        try {
            // The server starts listening on its own thread after start() returns; the pause gives
            // it time to bind before the device connects.
            Thread.sleep(300);
            // The factory's WebSocket client source is used as an SslConnectionConfig; only its
            // address and port are changed.
            SslConnectionConfig source = (SslConnectionConfig) DataSourceFactory.create(DatasourceType.WEBSOCKET_CLIENT);
            source.address = "127.0.0.1";
            source.port = server.getPort();
            start(source);
            // The greeting sent on open arrives as the first message, stripped of its newline.
            assertEquals("welcome", nextMessage(device));
            device.writeData("scan\n".getBytes(StandardCharsets.UTF_8));
            // The server gets the written bytes whole, newline included.
            assertEquals("scan\n", received.poll(5, TimeUnit.SECONDS));
        } finally {
            server.stop();
        }
    }

    /**
     * A java_websocket client object can connect only once, so each attempt needs a fresh one;
     * both message callbacks feed the same queue.
     */
    private static WebSocketClient wsPeer(int port, LinkedBlockingQueue<String> received) throws Exception {
        return new WebSocketClient(new URI("ws://127.0.0.1:" + port)) {
            @Override public void onOpen(ServerHandshake handshake) { }
            @Override public void onMessage(String message) { received.add(message); }
            @Override public void onMessage(java.nio.ByteBuffer message) {
                received.add(StandardCharsets.UTF_8.decode(message).toString());
            }
            @Override public void onClose(int code, String reason, boolean remote) { }
            @Override public void onError(Exception ex) { }
        };
    }

    @Test
    public void webSocketServerServesAClient() throws Exception {
        SslServerDatasource source = (SslServerDatasource) DataSourceFactory.create(DatasourceType.WEBSOCKET_SERVER);
        source.port = freePort();
        start(source);
        LinkedBlockingQueue<String> received = new LinkedBlockingQueue<>();
        WebSocketClient peer = wsPeer(source.port, received);
        long end = System.currentTimeMillis() + 5000;
        // connectBlocking waits up to 1 s per attempt; after a failure a new client replaces the
        // used one, until one connects or 5 s have passed.
        while (!peer.connectBlocking(1, TimeUnit.SECONDS) && System.currentTimeMillis() < end) {
            peer = wsPeer(source.port, received);
        }
        try {
            peer.send("hello\n");
            assertEquals("hello", nextMessage(device));
            writeWhenReady(device, "answer\n");
            assertEquals("answer\n", received.poll(5, TimeUnit.SECONDS));
        } finally {
            // Closing the peer in finally keeps its connection from outliving the test.
            peer.closeBlocking();
        }
    }

    @Test
    public void aFailedConnectEndsInErrorAfterTheAttempts() throws Exception {
        // Nothing listens on this port once the probe is closed, so every connect attempt is
        // refused.
        int port = freePort();
        // Built by hand because start() asserts STARTED; no assembly is set, since no data flows.
        DeviceSettings settings = new DeviceSettings();
        settings.deviceName = "test";
        settings.connectAttempts = 2;
        settings.connectTimeout = 500;
        settings.connectDelay = 50;
        settings.readBufferPolicy = QueueMode.GROW;
        settings.dataSource = new TcpClientDatasource("127.0.0.1", port);
        settings.deviceType = DatasourceType.TCP_CLIENT;
        device = new Device(settings, null);
        device.start();
        long end = System.currentTimeMillis() + 5000;
        // Polls for ERROR, which the test expects once both attempts have failed; a 500 timeout
        // and a 50 delay keep that well inside the 5 s deadline.
        while (device.getState() != DeviceState.ERROR && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertEquals(DeviceState.ERROR, device.getState());
    }
}
