/*
 * Lists add-in and Google Sheets connections, shows a wait panel while a connection request runs,
 * and routes each connection's actions to sign-in, the sheet editor or a disconnect dialog. A
 * ConnectionParcel holds the screen state: enabled selects the wait panel, name holds an error
 * message and settings keeps queued requests. The parcel survives recreation through the saved
 * instance state. updateRequestState takes request progress, toggling the wait panel and
 * rebuilding the list. Confirming the disconnect dialog ends in onDialogClick, which either
 * removes a sheet connection or queues an unpair request.
 */
package com.milerio.android.bluescanner.office.connections;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.milerio.android.bluescanner.office.R;
import com.milerio.android.bluescanner.office.accounts.SignInActivity;
import com.milerio.android.bluescanner.preferences.activity.PreferencesActivity;
import com.milerio.android.bluescanner.wizard.WizardActivity;

import app.config.AppConfiguration;
import app.config.LockConfig;
import ui.dialog.BaseDialog;
import ui.dialog.DialogClickListener;
import app.dialog.PasswordConfigDialog;
import app.logging.Logger;
import menu.MenuHelper;
import addin.pairing.PairingRequest;
import session.ConnectionsState;
import transfer.TransferState;
import app.wizard.WizardEntry;

import java.util.ArrayList;

public class ConnectionsActivity extends AppCompatActivity implements ConnectionsActivityUi, View.OnClickListener, DialogClickListener {
    
    public final static Logger LOG = ConnectionManager.log;

    /**
     * Opens the screen directly when it is started from the preferences screen while settings are
     * locked, or whenever connections aren't locked; in every other case a password dialog is
     * shown with the intent to start.
     */
    public static void start(Activity activity) {
        Intent intent = new Intent(activity, ConnectionsActivity.class);

        AppConfiguration appConfiguration = AppConfiguration.getInstance();
        LockConfig lockConfig = appConfiguration.lockConfig;

        if ((activity instanceof PreferencesActivity && lockConfig.isSettingsLocked()) || !lockConfig.isConnectionsLocked()) {
            activity.startActivity(intent);
        } else {
            PasswordConfigDialog.showStartIntent(activity, intent);
        }
    }

    public final MenuHelper menuHelper = new MenuHelper(7);

    public ConnectionParcel state = null;
    public ConnectionsRequestObserver presenter = null;
    public ConnectionsAdapter adapter = null;

    public RelativeLayout listLayout;
    public ListView listView;
    public TextView emptyTextView;
    public LinearLayout explanationLayout;

    public TextView errorTextView;
    public LinearLayout waitLayout;

    public Button newButton;
    public Button refreshButton;

    @Override
    public boolean onCreateOptionsMenu(Menu optionsMenu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_connections, optionsMenu);

        MenuItem itOrganization = optionsMenu.findItem(R.id.menu_connections_itAccount);

        return super.onCreateOptionsMenu(optionsMenu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean bSuccess = false;

        // Only the account item is handled, and it opens sign-in; any other item returns false.
        int itemId = item.getItemId();
        if (itemId == R.id.menu_connections_itAccount) {
            SignInActivity.launch(this);
            bSuccess = true;
        }

        return bSuccess;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_connections);

        // A fresh start sets enabled to true, so the wait panel shows until updateRequestState
        // sees ERROR or FINISHED; it also starts with no error message.
        if (savedInstanceState == null) {
            state = new ConnectionParcel();
            state.settings = new ConnectionsState(1);
            state.enabled = true;
            state.name = null;
        } else {
            // Restores the state that onSaveInstanceState wrote under the same key.
            state = savedInstanceState.getParcelable("FIELD_STATE");
        }

        // --- List (choice mode) ---------------------------------------------
        listLayout = findViewById(R.id.fragment_connections__list_layList);
        waitLayout = findViewById(R.id.fragment_connections__list_layWait);

        refreshButton = findViewById(R.id.fragment_connections__list_btRefresh);
        refreshButton.setOnClickListener(this);

        errorTextView = findViewById(R.id.fragment_connections__list_tvConnError);

        listView = findViewById(R.id.fragment_connections__list_lvItems);
        adapter = new ConnectionsAdapter(this, this);

        listView.setAdapter(adapter);
        // Rows are not selectable.
        listView.setChoiceMode(ListView.CHOICE_MODE_NONE);

        emptyTextView = findViewById(R.id.fragment_connections__list_tvListEmpty);
        explanationLayout = findViewById(R.id.fragment_connections__list_llExplanation);

        newButton = findViewById(R.id.fragment_connections__list_btNew);
        newButton.setOnClickListener(this);

        // --- Wait -----------------------------------------------------------
        ProgressBar waitProgressBar = findViewById(R.id.fragment_connections__list_progress);
        TextView waitTextView = findViewById(R.id.fragment_connections__list_tvWait);

        // Created only after the views and state exist; it receives this activity as its UI and
        // the same state object that gets saved and restored.
        presenter = new ConnectionsRequestObserver(this, this, state);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The list is rebuilt from the managers' current copies before the sheets manager is asked
        // to refresh its states.
        updateView(true);

        ConnectionManager.getInstance().sheetsManager.refreshStates();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The state is put into the bundle before the superclass saves, under the key that
        // onCreate reads.
        outState.putParcelable("FIELD_STATE", state);

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onClick(View view) {

        // Refresh does two things: it refreshes the sheet connection states and asks the presenter
        // for the connection list again.
        if (view == refreshButton) {
            ConnectionManager.getInstance().sheetsManager.refreshStates();

            presenter.requestConnections();
        }
        else if (view == newButton) {
            Bundle extras = new Bundle();
            // New connections are added through the wizard; its calling-context extra tells it
            // that it was opened to add a connection.
            extras.putSerializable(WizardActivity.EXTRA_CALLING_CONTEXT, WizardEntry.AddConnection);

            WizardActivity.startWizard(ConnectionsActivity.this, extras);
        }
    }

    /**
     * Update the view to reflect the current state.
     *
     * @param bUpdate Update adapter's data.
     */
    public void updateView(boolean bUpdate) {

        // The adapter's list is replaced only when bUpdate is set, but the visibilities below are
        // recomputed every time.
        if (bUpdate) {
            // Add-in connections are only listed when there is no error message.
            boolean isConnectionLayoutVisible = TextUtils.isEmpty(state.name);

            ConnectionManager manager = ConnectionManager.getInstance();
            ArrayList connections = new ArrayList();
            if (isConnectionLayoutVisible) {
                ConnectionRegistry addinManager = manager.connectionRegistry;
                ArrayList addins;
                // The registry is locked while its connections are copied, so the list is taken as
                // one snapshot.
                synchronized (addinManager) {
                    addins = addinManager.copyConnections(false);
                }
                connections.addAll(addins);
            }
            // Sheet connections are always listed, after the add-in ones; the adapter gets a newly
            // built combined list rather than an edited one.
            connections.addAll(manager.sheetsManager.getConnectionCopies());

            adapter.connections = connections;
            adapter.notifyDataSetChanged();
        }

        errorTextView.setText(state.name);

        // Example: with enabled false, a non-empty name and an empty adapter, the list panel and
        // the error text show, while the list, the explanation and the empty-list text are hidden
        // because an error is shown.
        boolean bShowLayoutWait = state.enabled;
        boolean bShowErrorMessage = !TextUtils.isEmpty(state.name);

        LOG.info("bShowLayoutWait=%s", bShowLayoutWait);
        // While waiting only the wait panel shows; the views inside the list panel keep whatever
        // visibility they had before.
        listLayout.setVisibility(bShowLayoutWait ? View.GONE : View.VISIBLE);
        waitLayout.setVisibility(bShowLayoutWait ? View.VISIBLE : View.GONE);

        if (!bShowLayoutWait) {
            errorTextView.setVisibility(bShowErrorMessage ? View.VISIBLE : View.GONE);

            boolean bShowListEmptyMessage = (adapter.getCount() == 0);
            listView.setVisibility(bShowListEmptyMessage ? View.GONE : View.VISIBLE);
            // The explanation is hidden together with the list whenever there are no entries.
            explanationLayout.setVisibility(bShowListEmptyMessage ? View.GONE : View.VISIBLE);
            emptyTextView.setVisibility((bShowListEmptyMessage && !bShowErrorMessage ? View.VISIBLE : View.GONE));
        }
    }

    public void updateRequestState(TransferState requestState) {
        // INIT and DATA_SENT show the wait panel without touching the list. ERROR and FINISHED
        // hide it and rebuild the list from the managers. Every other state changes nothing.
        switch (requestState) {

            case INIT:
            case DATA_SENT:
                state.enabled = true;
                updateView(false);
                break;

            case ERROR:
            case FINISHED:
                state.enabled = false;
                updateView(true);
                break;

            default:
                break;
        }
    }

    public void handleConnectionAction(Connection connection, int actionCode) {
        // actionCode 0 opens sign-in, the dialog's negative-button value opens the sheet editor
        // and its positive-button value asks to disconnect; any other value does nothing.
        switch (actionCode) {
            case 0:
                // Sign-in and editing apply only to SheetConnection instances that aren't
                // SheetConnection2.
                if (!(connection instanceof SheetConnection2)) {
                    if (connection instanceof SheetConnection) {
                        SignInActivity.launch(this);
                    }
                }
                break;

            case DialogInterface.BUTTON_NEGATIVE:
                if (!(connection instanceof SheetConnection2)) {
                    if (connection instanceof SheetConnection) {
                        Intent intent = new Intent(this, SheetConnectionEditorActivity.class);
                        // The editor looks the connection up by getId, which is the spreadsheet id
                        // and the sheet id joined by a colon.
                        intent.putExtra(SheetConnectionEditorActivity.EXTRA_CONNECTION_ID, connection.getId());
                        startActivity(intent);
                    }
                }
                break;

            case DialogInterface.BUTTON_POSITIVE:
                DisconnectDialog disconnectDialog = new DisconnectDialog(0);
                Bundle args = new Bundle();
                // The type is stored as its enum ordinal, which onDialogClick turns back through
                // values(), so the ConnectionType order must be the same for both calls.
                args.putInt("ARG_CONNECTION_TYPE", connection.getType().ordinal());
                args.putString("ARG_CONNECTION_NAME", connection.getDisplayName());
                args.putString("ARG_CONNECTION_ID", connection.getId());
                disconnectDialog.setArguments(args);
                disconnectDialog.showIfAlive(this);
                break;
        }
    }

    @Override
    public void onDialogClick(BaseDialog dialog, DialogInterface dialogInterface, int which) {
        // Only the positive button of a DisconnectDialog acts; any other click leaves everything
        // as it is.
        if (dialog instanceof DisconnectDialog && which == DialogInterface.BUTTON_POSITIVE) {
            DisconnectDialog disconnectDialog = (DisconnectDialog) dialog;
            Bundle args = disconnectDialog.getArguments();

            ConnectionType connectionType = ConnectionType.values()[args.getInt("ARG_CONNECTION_TYPE")];
            switch (connectionType) {
                case GOOGLE_SHEETS: {
                    SheetConnectionManager sheetsManager = ConnectionManager.getInstance().sheetsManager;
                    String connectionId = args.getString("ARG_CONNECTION_ID");
                    // Lookup and removal share one lock on the manager, which the editor also
                    // takes while it reads connections; if the id no longer matches, nothing
                    // changes.
                    synchronized (sheetsManager) {
                        SheetConnection connection = sheetsManager.findConnection(connectionId);
                        if (connection != null) {
                            sheetsManager.connections.remove(connection);
                            sheetsManager.notifyListChanged(true);
                        }
                    }
                    break;
                }

                case STO_SERVER: {
                    String connectionId = args.getString("ARG_CONNECTION_ID");
                    ConnectionsRequestObserver.LOG.info("%s.unpair()", ConnectionsRequestObserver.class.getSimpleName());
                    try {
                        // Unpair is sent as a PairingRequest with the connection id as pairingCode,
                        // then tracked in the state and marked NOT_INIT. If submit is interrupted,
                        // none of the later steps run.
                        PairingRequest request = new PairingRequest(1);
                        request.pairingCode = connectionId;
                        presenter.requestManager.submit(request);
                        state.settings.addRequest(request);
                        presenter.onUserRequestStateChanged(request.requestCode, TransferState.NOT_INIT);
                    } catch (InterruptedException e) {
                        // Interrupted while queueing the unpair request.
                    }
                    break;
                }

                default:
                    // Other connection types have no disconnect action here.
                    break;
            }
        }
    }
}
