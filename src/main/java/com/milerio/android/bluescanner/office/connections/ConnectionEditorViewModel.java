/*
 * Keeps the editor's column list and its working connection copy across activity recreation.
 */
package com.milerio.android.bluescanner.office.connections;

import androidx.lifecycle.ViewModel;

import java.util.ArrayList;

public class ConnectionEditorViewModel extends ViewModel {

    public final ArrayList<SheetColumn> columns = new ArrayList<>();

    public SheetConnection selectedConnection;
}
