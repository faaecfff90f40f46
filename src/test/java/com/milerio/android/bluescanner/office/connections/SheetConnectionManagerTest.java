/*
 * Checks SheetConnectionManager in two ways. save and load round-trip a connection, with its extra
 * column pairs, through the file load reads. mergeConnections applies a reported state only to a
 * connection already known under its "id:index" key.
 */
package com.milerio.android.bluescanner.office.connections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import app.cf.EventDispatcher;
import util.ExtraValuePair;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The Google Sheets connections: kept in connections_gsheets.json through Gson, extra columns
 * included, and merged with the states the Sheets server reports.
 */
@RunWith(RobolectricTestRunner.class)
public class SheetConnectionManagerTest {


    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void connectionsAndTheirExtraColumnsSurviveInTheFile() {
        // Each load gets a new dispatcher, so the second manager sees only what save wrote to the
        // file.
        SheetConnectionManager manager = SheetConnectionManager.load(context, new EventDispatcher(Looper.getMainLooper(), null, 0));
        SheetConnection connection = new SheetConnection("s1", "Stock", 3, "Scans", null, "en_US", "Etc/UTC");
        connection.setAdditionalData(new ArrayList<>(Arrays.asList(new ExtraValuePair<>(2L, true))));
        manager.connections.add(connection);
        manager.save();

        SheetConnectionManager loaded = SheetConnectionManager.load(context, new EventDispatcher(Looper.getMainLooper(), null, 0));
        SheetConnection restored = loaded.findConnection("s1:3");
        // The display name joins the spreadsheet title and the sheet name with " - ".
        assertEquals("Stock - Scans", restored.getDisplayName());
        assertEquals(Long.valueOf(2L), restored.getAdditionalData().get(0).first);
        // A connection made this way reads as connected after the reload.
        assertTrue(restored.isConnected());
    }

    @Test
    public void onlyKnownConnectionsTakeTheReportedState() {
        SheetConnectionManager manager = new SheetConnectionManager(context, null);
        manager.connections.add(new SheetConnection("s1", "Stock", 0, "Scans", null, null, null));
        SheetConnection report = new SheetConnection("s1", null, 0, null, null, null, null);
        // The report for s1 sets connected to false. s2 has no local entry, so merge returns true
        // for the change to s1 while the size stays 1.
        report.connected = false;
        SheetConnection unknown = new SheetConnection("s2", null, 0, null, null, null, null);

        assertTrue(manager.mergeConnections(Arrays.asList(report, unknown)));
        assertFalse(manager.findConnection("s1:0").isConnected());
        assertEquals(1, manager.size());
    }
}
