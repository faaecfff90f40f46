/*
 * Drives pairing, connection listing and publishing over a real WebSocket against a relay that is
 * started on a local port before each test and stopped after it. Each request is sent as the text
 * message it builds, and the next frame the relay returns is parsed as that request's response, so
 * requests go one at a time and wait for their answer. The publish test first loads the paired
 * add-in into the app's connection registry and then prepares the request, so that the message it
 * builds is encrypted.
 */
package addin.pairing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import addinrelay.AddinRelayStandIn;
import addins.json.AddinJsonParser;
import app.connection.HistoryEnvironment;
import com.milerio.android.bluescanner.office.connections.ConnectionRegistry;
import com.milerio.android.bluescanner.office.connections.EncryptionError;
import com.milerio.android.bluescanner.office.connections.SheetConnection2;

import java.net.URI;
import java.util.ArrayList;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Pairing, connection listing and an encrypted publish, on the bytes the requests build, against
 * the stand-in relay; the answers go through the app's parser.
 */
@RunWith(RobolectricTestRunner.class)
public class AddinRelayTest {

    private AddinRelayStandIn relay;
    private WebSocketClient client;
    /**
     * Takes frames from the client's callback thread until send polls them; add throws once ten
     * answers are waiting unread.
     */
    private final BlockingQueue<String> answers = new ArrayBlockingQueue<>(10);

    @Before
    public void connect() throws Exception {
        relay = new AddinRelayStandIn().startAndWait();
        // One add-in, id addin-1, reachable with pairing code 1A2B3C4D, the code the tests pair
        // with.
        relay.addAddin("addin-1", "Excel", "1A2B3C4D");
        client = new WebSocketClient(new URI("ws://127.0.0.1:" + relay.getPort())) {
            @Override public void onOpen(ServerHandshake handshake) { }
            @Override public void onMessage(String message) { answers.add(message); }
            @Override public void onClose(int code, String reason, boolean remote) { }
            @Override public void onError(Exception ex) { }
        };
        // Blocks for up to 10 seconds on the handshake, so no test sends on a socket that is not
        // open yet.
        assertTrue(client.connectBlocking(10, TimeUnit.SECONDS));
    }

    @After
    public void close() throws Exception {
        client.closeBlocking();
        // Gives the relay up to 1000 ms to shut down before the next test starts a new one.
        relay.stop(1000);
    }

    /**
     * Pairs one request with the next answer, failing after 10 seconds of silence; the answer is
     * parsed for the request type recovered from the request's ordinal.
     */
    private AddInResponse send(BaseRequest request) throws Exception {
        client.send(request.buildMessage());
        String answer = answers.poll(10, TimeUnit.SECONDS);
        assertNotNull(answer);
        return AddInResponse.fromResponse(new AddinJsonParser(answer), RequestType.fromOrdinal(request.getType()));
    }

    @Test
    public void pairingWithTheCodeRegistersTheAddinWithItsKey() throws Exception {
        PairingRequest pair = new PairingRequest(0);
        pair.pairingCode = "1A2B3C4D";
        AddInResponse response = send(pair);
        assertEquals(ResponseType.INFO, response.type);
        assertEquals(ResponseCode.S_DeviceRegistered, response.code);
        SheetConnection2 addin = response.connections.get(0);
        assertEquals("addin-1", addin.getAddinId());
        assertNotNull(addin.getPublicKey());

        // The socket stays open, so a second pairing with the same code is refused as already
        // registered and an unknown code as not found.
        PairingRequest again = new PairingRequest(0);
        again.pairingCode = "1A2B3C4D";
        assertEquals(ResponseCode.E_DeviceAlreadyRegistered, send(again).code);
        PairingRequest unknown = new PairingRequest(0);
        unknown.pairingCode = "FFFFFFFF";
        assertEquals(ResponseCode.E_PairingCodeNotFound, send(unknown).code);
    }

    @Test
    public void publishedDataReachesTheAddinEncryptedAndDecryptable() throws Exception {
        PairingRequest pair = new PairingRequest(0);
        pair.pairingCode = "1A2B3C4D";
        ArrayList<SheetConnection2> addins = send(pair).connections;
        // Hands the paired add-in to the registry of the app's environment, after which its
        // connection reports encryption as ENABLED.
        ConnectionRegistry registry = HistoryEnvironment.getInstance().connectionManager.connectionRegistry;
        registry.updateConnections(addins);
        registry.includeOffline = true; // as the send loop sets it once the relay is connected
        assertEquals(EncryptionError.ENABLED, registry.getConnections().get(0).getEncryptionState());

        // The relay lists exactly the one paired add-in.
        assertEquals(1, send(new GetConnectionsRequest()).connections.size());

        // Fixed request values: a kind 22 TaskHolder as uuid, one row with one cell as data, no
        // actions or options, timestamp 0, and the PUBLISH ordinal as type.
        PublishRequest publish = new PublishRequest() {
            @Override public app.common.TaskHolder getUuid() { return new app.common.TaskHolder(22, false); }
            @Override public String getData() { return "[[\"4006381333931\"]]"; }
            @Override public String getActions() { return null; }
            @Override public String getOptions() { return null; }
            @Override public long getTimestamp() { return 0; }
            @Override public int getType() { return RequestType.PUBLISH.ordinal(); }
        };
        publish.onPrepare();
        assertTrue(publish.buildMessage().contains("encryptedData"));
        assertEquals(ResponseType.INFO, send(publish).type);
        // The relay records the plain JSON it decrypted, so it must match the data the request was
        // given.
        assertEquals("[[\"4006381333931\"]]", relay.published.get(0));
    }
}
