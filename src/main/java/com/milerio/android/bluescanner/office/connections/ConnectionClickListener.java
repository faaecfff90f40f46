/*
 * Routes taps on one connection row to the owning activity. The adapter builds one listener per
 * bound row and attaches it to the row and both icons, and onClick compares the tapped view
 * against the holder's icons to pick the action code.
 */
package com.milerio.android.bluescanner.office.connections;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;

/**
 * One listener serves the whole row and tells the edit icon, delete icon and row apart by view
 * identity. It passes BUTTON_NEGATIVE, BUTTON_POSITIVE or 0 respectively to handleConnectionAction.
 */
public final class ConnectionClickListener implements View.OnClickListener {
    /**
     * Captured when the row is bound; a recycled row gets a new listener, so clicks report the
     * connection last bound to that holder.
     */
    public final Connection connection;
    public final ConnectionsAdapter adapter;
    public final ConnectionViewHolder holder;

    public ConnectionClickListener(ConnectionsAdapter connectionsAdapter, ConnectionViewHolder connectionViewHolder, Connection connection) {
        this.adapter = connectionsAdapter;
        this.holder = connectionViewHolder;
        this.connection = connection;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        ConnectionViewHolder holder = this.holder;
        ImageView imageView = holder.deleteIcon;
        Connection connection = this.connection;
        ConnectionsAdapter adapter = this.adapter;
        if (view != imageView) {
            if (view == holder.editIcon) {
                adapter.activity.handleConnectionAction(connection, DialogInterface.BUTTON_NEGATIVE);
                return;
            } else {
                adapter.activity.handleConnectionAction(connection, 0);
                return;
            }
        }
        // A tap on the delete icon does nothing unless the adapter marked the row deletable when
        // it bound it.
        if (holder.deletable) {
            adapter.activity.handleConnectionAction(connection, DialogInterface.BUTTON_POSITIVE);
        }
    }
}
