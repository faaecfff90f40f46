/*
 * Runs ConnectionsActivity against a relay server on a loopback port. Setup binds the history
 * service, starts the relay with one add-in and points the session's host config at the relay's
 * port. The first test pairs through the request queue, empties the local registry, then refreshes
 * and deletes through the UI, using await on both the relay's state and the adapter. The second
 * test seeds a Google Sheets connection, edits it in SheetConnectionEditorActivity, and checks
 * that Back saves the split characters and the first column's switch.
 */
package com.milerio.android.bluescanner.office.connections;

import static start.FreshStart.await;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Looper;

import addin.pairing.PairingRequest;
import addinrelay.AddinRelayStandIn;
import app.config.AppConfiguration;
import app.connection.HistoryEnvironment;
import session.HostConfig;
import transfer.TransferState;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import start.FreshStart;

/**
 * The connections screen against the stand-in relay: Refresh asks the relay for the add-ins the
 * device is paired with and lists them; Delete unpairs one.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectionsActivityTest {

    private AddinRelayStandIn relay;

    @Before
    public void start() throws Exception {
        FreshStart.bindHistoryService();
        relay = new AddinRelayStandIn().startAndWait();
        // The relay knows addin-1 with pairing code 1A2B3C4D, the code the pairing request below
        // sends.
        relay.addAddin("addin-1", "Excel", "1A2B3C4D");
        HostConfig host = AppConfiguration.getInstance().createSession();
        host.initialize();
        host.setHostName("ws://127.0.0.1");
        host.setPort(relay.getPort());
    }

    @After
    public void stop() throws Exception {
        relay.stop(1000);
    }

    @Test
    public void refreshListsThePairedAddins() throws Exception {
        ConnectionsActivity activity = Robolectric.buildActivity(ConnectionsActivity.class).setup().get();
        // paired earlier (the wizard's request); the local list has lost it since
        PairingRequest pair = new PairingRequest(0);
        pair.pairingCode = "1A2B3C4D";
        HistoryEnvironment.getInstance().requestQueue.submit(pair);
        await(() -> pair.getStatus() == TransferState.FINISHED);
        // With the registry emptied, the list can refill only from the relay's answer to Refresh.
        ConnectionManager.getInstance().connectionRegistry.connections.clear();

        activity.refreshButton.performClick();
        await(() -> activity.adapter.getCount() == 1);
        assertEquals("addin-1", ((SheetConnection2) activity.adapter.getItem(0)).getAddinId());
        assertEquals(android.view.View.VISIBLE, activity.listView.getVisibility());

        // Delete, confirmed: the device is unpaired at the relay and the add-in leaves the list
        ((ConnectionViewHolder) activity.listView.getChildAt(0).getTag()).deleteIcon.performClick();
        // Idles so the confirmation dialog opened by the delete icon is shown before its positive
        // button is clicked.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        ((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits until the relay has no paired devices for addin-1 and the adapter is empty.
        await(() -> relay.addins.get("addin-1").pairedDevices.isEmpty() && activity.adapter.getCount() == 0);
    }

    @Test
    public void editTheSheetConnectionsColumnsSavedOnBack() throws Exception {
        SheetConnectionManager sheets = ConnectionManager.getInstance().sheetsManager;
        sheets.connections.add(new SheetConnection("s1", "Stock", 0, "Scans", null, "en_US", "Etc/UTC"));
        ConnectionsActivity activity = Robolectric.buildActivity(ConnectionsActivity.class).setup().get();
        // The request state is set to FINISHED directly and the looper idled, so the list shows a
        // row for the seeded sheet connection.
        activity.updateRequestState(TransferState.FINISHED);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        ((ConnectionViewHolder) activity.listView.getChildAt(0).getTag()).editIcon.performClick();

        Intent edit = Shadows.shadowOf(activity).getNextStartedActivity();
        SheetConnectionEditorActivity editor = Robolectric.buildActivity(SheetConnectionEditorActivity.class, edit).setup().get();
        ((android.widget.EditText) editor.findViewById(com.milerio.android.bluescanner.office.R.id.activity_sheet_connection_editor__edSplitCharacters)).setText(";");
        // The first column is taken before any edits, so its id can be compared with the saved
        // extra data.
        SheetColumn first = editor.viewModel.columns.get(0);
        androidx.recyclerview.widget.RecyclerView rows = ((com.woxthebox.draglistview.DragListView) editor.findViewById(
                com.milerio.android.bluescanner.office.R.id.activity_sheet_connection_editor__lvData)).getRecyclerView();
        // The RecyclerView gets no layout pass here, so it is measured and laid out at 480×800 to
        // create the view holder for position 0.
        rows.measure(0, 0);
        rows.layout(0, 0, 480, 800);
        ((SwitchViewHolder) rows.findViewHolderForAdapterPosition(0)).switchView.setChecked(true);
        editor.onBackPressed();

        // The key joins the sheet id and the sheet index with a colon, as the connection was made
        // with "s1" and 0.
        SheetConnection saved = sheets.findConnection("s1:0");
        assertEquals(";", saved.getSplitCharacters());
        // The saved extra data is a list of id/flag pairs, and its first pair must hold the first
        // column's id with true.
        assertEquals(Long.valueOf(first.id), saved.getAdditionalData().get(0).first);
        assertEquals(Boolean.TRUE, saved.getAdditionalData().get(0).second);
    }
}
