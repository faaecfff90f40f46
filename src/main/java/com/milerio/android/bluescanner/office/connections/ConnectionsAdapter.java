/*
 * Supplies the rows of the connections list shown by ConnectionsActivity. getView inflates or
 * reuses a row and keeps its subviews in a ConnectionViewHolder stored as the view tag. From the
 * connection's concrete type it binds the name, id, error line, status icon, encryption marker and
 * whether edit and delete are offered. A fresh ConnectionClickListener per bind forwards taps to
 * activity.handleConnectionAction. The connections list is assigned from outside, and while it is
 * null the adapter reports no rows.
 */
package com.milerio.android.bluescanner.office.connections;

import android.graphics.ColorFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.logging.Logger;

import com.milerio.android.bluescanner.office.R;

import java.util.ArrayList;

public final class ConnectionsAdapter extends BaseAdapter {
    /**
     * Receives the click actions; context, of the same type but passed separately, is used for
     * inflation and resources.
     */
    public final ConnectionsActivity activity;
    public final ConnectionsActivity context;
    /**
     * Raw list; getView casts each element to Connection, so any other element type fails with
     * ClassCastException there.
     */
    public ArrayList connections = null;
    public static final Logger LOG = ConnectionManager.log;

    public ConnectionsAdapter(ConnectionsActivity connectionsActivity, ConnectionsActivity connectionsActivity2) {
        this.context = connectionsActivity;
        this.activity = connectionsActivity2;
    }

    @Override // android.widget.Adapter
    public final int getCount() {
        ArrayList arrayList = this.connections;
        return arrayList == null ? 0 : arrayList.size();
    }

    @Override // android.widget.Adapter
    public final Object getItem(int position) {
        ArrayList arrayList = this.connections;
        if (arrayList == null) {
            return null;
        }
        return arrayList.get(position);
    }

    @Override // android.widget.Adapter
    public final long getItemId(int position) {
        // Ids are positions, so an item's id changes when entries before it are added or removed.
        return position;
    }

    @Override // android.widget.Adapter
    public final View getView(int position, View view, ViewGroup viewGroup) {
        boolean deletable = false;
        boolean editable = true;
        // Only a freshly inflated row needs its subviews looked up; a recycled row already carries
        // its holder as its tag.
        if (view == null) {
            view = LayoutInflater.from(this.context).inflate(R.layout.activity_connections__list_item, viewGroup, false);
            ConnectionViewHolder connectionViewHolder = new ConnectionViewHolder();
            connectionViewHolder.statusIcon = (ImageView) view.findViewById(R.id.fragment_connections__list_item_ivStatus);
            connectionViewHolder.nameText = (TextView) view.findViewById(R.id.fragment_connections__list_item_tvConnectionName);
            connectionViewHolder.idText = (TextView) view.findViewById(R.id.fragment_connections__list_item_tvConnectionId);
            connectionViewHolder.errorText = (TextView) view.findViewById(R.id.fragment_connections__list_item_tvError);
            connectionViewHolder.encryptionIcon = (ImageView) view.findViewById(R.id.fragment_connections__list_item_ivEncryption_inactive);
            connectionViewHolder.editIcon = (ImageView) view.findViewById(R.id.fragment_connections__list_item_ivEdit);
            connectionViewHolder.deleteIcon = (ImageView) view.findViewById(R.id.fragment_connections__list_item_ivDelete);
            view.setTag(connectionViewHolder);
        }
        // Every view below is set or hidden on each bind, because a recycled row still shows
        // whatever the previous connection left on it.
        Connection connection = (Connection) getItem(position);
        ConnectionViewHolder connectionViewHolder2 = (ConnectionViewHolder) view.getTag();
        connectionViewHolder2.nameText.setText(connection.getDisplayName());
        connectionViewHolder2.idText.setText("ID: " + connection.getId());
        int errorTextResId = connection.getErrorTextResId();
        // A non-zero id is the string resource of the error line; 0 hides it.
        if (errorTextResId != 0) {
            connectionViewHolder2.errorText.setText(errorTextResId);
            connectionViewHolder2.errorText.setVisibility(View.VISIBLE);
        } else {
            connectionViewHolder2.errorText.setVisibility(View.GONE);
        }
        boolean isAddin = connection instanceof SheetConnection2;
        Logger logger = LOG;
        // Add-in rows get a dot coloured by state, never an edit icon, and may be deleted only
        // when Online, Paused or Offline. Example: Paused gives the paused colour and deletable
        // true; Disconnected or Invalid give the offline colour and deletable false.
        if (isAddin) {
            ConnectionStatus connectionState = ((SheetConnection2) connection).getConnectionState();
            logger.info("connection state: %s", connectionState);
            int colorResId;
            switch (connectionState) {
                case Online:
                    colorResId = R.color.addin_status_online;
                    break;
                case Paused:
                    colorResId = R.color.addin_status_paused;
                    break;
                case Offline:
                    colorResId = R.color.addin_status_offline;
                    break;
                default:
                    colorResId = R.color.addin_status_offline;
                    // Clearing editable here is what makes the row undeletable, since for add-ins
                    // the flag is turned into the delete permission below.
                    editable = false;
                    break;
            }
            int color = this.context.getResources().getColor(colorResId);
            connectionViewHolder2.statusIcon.setImageResource(R.drawable.ic_fiber_manual_record_white_24dp);
            connectionViewHolder2.statusIcon.setColorFilter(color);
            deletable = editable;
            // The edit icon is hidden for every add-in row.
            editable = false;
        } else {
            // Sheet rows pick an icon by state and keep the edit icon; rows of any other type get
            // no icon and no edit icon. Both kinds are deletable.
            if (connection instanceof SheetConnection) {
                ConnectionStatus2 connectionState2 = ((SheetConnection) connection).getConnectionState();
                logger.info("connection state: %s", connectionState2);
                int iconResId;
                switch (connectionState2) {
                    case Connected:
                        iconResId = R.drawable.microsheets_ic_spreadsheet_24dp;
                        break;
                    case Connected_HasError:
                        iconResId = R.drawable.microsheets_ic_spreadsheet_yellow_24dp;
                        break;
                    default:
                        iconResId = R.drawable.microsheets_ic_spreadsheet_grey_24dp;
                        break;
                }
                connectionViewHolder2.statusIcon.setImageResource(iconResId);
                // Clears any tint a recycled add-in row left on the icon.
                connectionViewHolder2.statusIcon.setColorFilter((ColorFilter) null);
            } else {
                connectionViewHolder2.statusIcon.setImageDrawable(null);
                connectionViewHolder2.statusIcon.setColorFilter((ColorFilter) null);
                editable = false;
            }
            deletable = true;
        }
        // The inactive-encryption marker shows only when the type features encryption and
        // isEncryptionEnabled reports false.
        if (connection.getType().getFeaturesEncryption()) {
            if (connection.isEncryptionEnabled()) {
                connectionViewHolder2.encryptionIcon.setVisibility(View.GONE);
            } else {
                int color2 = this.context.getResources().getColor(R.color.addin_encryption_inactive);
                connectionViewHolder2.encryptionIcon.setColorFilter(color2);
                connectionViewHolder2.encryptionIcon.setVisibility(View.VISIBLE);
            }
        } else {
            connectionViewHolder2.encryptionIcon.setVisibility(View.GONE);
        }
        connectionViewHolder2.editIcon.setVisibility(editable ? View.VISIBLE : View.GONE);
        // ConnectionClickListener checks this flag before acting on a delete tap.
        connectionViewHolder2.deletable = deletable;
        ConnectionViewHolder connectionViewHolder3 = (ConnectionViewHolder) view.getTag();
        // Setting a new listener on all three views replaces the one a recycled row still held, so
        // taps act on this position's connection.
        ConnectionClickListener connectionClickListener = new ConnectionClickListener(this, connectionViewHolder3, connection);
        connectionViewHolder3.editIcon.setOnClickListener(connectionClickListener);
        connectionViewHolder3.deleteIcon.setOnClickListener(connectionClickListener);
        view.setOnClickListener(connectionClickListener);
        return view;
    }
}
