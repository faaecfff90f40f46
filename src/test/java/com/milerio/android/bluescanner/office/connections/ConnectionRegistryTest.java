/*
 * Exercises ConnectionRegistry with SheetConnection2 entries built by addin(). updateConnections
 * merges each reported list into the connections map, which is keyed by add-in id. The static
 * allConnectionsSettled is checked on small lists. In the persistence test, one registry saves
 * through its store and a fresh registry loads through its own, so the two share only the file.
 */
package com.milerio.android.bluescanner.office.connections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import app.cf.EventDispatcher;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The add-in connection list: merging the relay's reports, dropping disconnected, deleted and
 * long inactive add-ins, the encryption state, and the file it is kept in.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectionRegistryTest {


    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * The display name is set to the id, so a reloaded connection can be matched by its name.
     */
    private static SheetConnection2 addin(String id, ConnectionStatus state) {
        SheetConnection2 connection = new SheetConnection2(id);
        connection.setName(id);
        connection.setConnectionState(state);
        return connection;
    }

    private ConnectionRegistry registry() {
        // Each registry gets its own EventDispatcher on the main looper; null and 0 are passed as
        // they stand.
        return new ConnectionRegistry(context, new EventDispatcher(Looper.getMainLooper(), null, 0));
    }

    @Test
    public void reportsAddMergeAndRemoveAddins() {
        ConnectionRegistry registry = registry();
        registry.updateConnections(new ArrayList<>(Arrays.asList(addin("a", ConnectionStatus.Online), addin("b", ConnectionStatus.Online))));
        assertEquals(2, registry.connections.size());

        // In the second report, a turns Offline, which stamps an inactive-since time, and b turns
        // Disconnected, which removes it from the map.
        registry.updateConnections(new ArrayList<>(Arrays.asList(addin("a", ConnectionStatus.Offline), addin("b", ConnectionStatus.Disconnected))));
        assertEquals(1, registry.connections.size());
        SheetConnection2 a = registry.connections.get("a");
        assertEquals(ConnectionStatus.Offline, a.getConnectionState());
        assertTrue(a.getInactiveSince() > 0);

        // inactive for more than 10 days: dropped with the next report
        a.setInactiveSince(System.currentTimeMillis() - 11L * 24 * 3600 * 1000);
        // An empty report still prunes. The 11 days set above are 11 × 24 × 3600 × 1000 =
        // 950,400,000 ms, more than the 10-day limit, so a is dropped.
        registry.updateConnections(new ArrayList<>());
        assertTrue(registry.connections.isEmpty());
    }

    @Test
    public void settledNeedsEncryptionOnEveryOnlineAddin() {
        SheetConnection2 online = addin("a", ConnectionStatus.Online);
        // An empty list counts as settled. An Online add-in without encryption is not settled, and
        // neither is an Offline one.
        assertTrue(ConnectionRegistry.allConnectionsSettled(new ArrayList<>()));
        assertFalse(ConnectionRegistry.allConnectionsSettled(Arrays.asList(online)));
        assertFalse(ConnectionRegistry.allConnectionsSettled(Arrays.asList(addin("b", ConnectionStatus.Offline))));
    }

    @Test
    public void connectionsSurviveInTheirFile() {
        ConnectionRegistry registry = registry();
        registry.updateConnections(new ArrayList<>(Arrays.asList(addin("a", ConnectionStatus.Online))));
        registry.store.saveConnections(registry.connections);

        ConnectionRegistry loaded = registry();
        // The fresh registry's map is replaced with what its store reads from the file.
        loaded.connections = loaded.store.loadConnections();
        assertEquals("a", loaded.connections.get("a").getDisplayName());
    }
}
