/*
 * Generates the GETCONNECTIONS message, which lists every registered add-in connection in
 * unencrypted form alongside the device, language and version fields.
 */
package addin.pairing;

import android.content.Context;

import com.milerio.android.bluescanner.office.connections.ConnectionRegistry;
import com.milerio.android.bluescanner.office.connections.SheetConnection2;

import java.util.ArrayList;

import addins.json.AddinJsonGenerator;

import app.connection.HistoryEnvironment;

import crypto.EncryptionException;

import org.json.JSONArray;
import org.json.JSONException;

public final class GetConnectionsMessage extends AddinJsonGenerator
{
  public final GetConnectionsRequest owner;
  
  public GetConnectionsMessage( GetConnectionsRequest owner, Context context )
  {
    super( context );
    
    this.owner = owner;
  }
  
  @Override public final void populate() throws JSONException
  {
    final GetConnectionsRequest owner = this.owner;
    
    final HistoryEnvironment manager = owner.manager;
    
    ConnectionRegistry store = manager.connectionManager.connectionRegistry;
    
    ArrayList<SheetConnection2> connections;
    
    // Copies each connection while holding the registry lock, so JSON building then runs outside
    // the lock on the new SheetConnection2 instances.
    synchronized( store )
    {
      connections = new ArrayList<SheetConnection2>();
      
      for( SheetConnection2 conn : store.connections.values() )
      {
        connections.add( new SheetConnection2( conn ) );
      }
    }
    
    String type = RequestType.GETCONNECTIONS.name();
    
    json.put( "type", type );
    
    putDevice( device );
    
    json.put( "lang", language );
    
    json.put( "versionCode", ( appKeyPrefix ) );
    
    try
    {
      // Passing false asks for the plain add-in form; PublishMessage passes true in this position
      // when it encrypts.
      JSONArray jsonConnections = AddinJsonGenerator.toAddinsJson( connections, false );
      
      json.put( "addins", jsonConnections );
    }
    catch( EncryptionException cause )
    { /* ignored */ }
  }
}
