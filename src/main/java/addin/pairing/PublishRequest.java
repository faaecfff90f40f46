/*
 * Base for publish requests: subclasses supply the uuid, data, actions, options and timestamp, and
 * PublishMessage turns them into the message. onPrepare snapshots the registry's connections, and
 * reset narrows later sends to the connections the response flagged.
 */
package addin.pairing;

import java.util.ArrayList;

import app.common.TaskHolder;
import app.connection.HistoryEnvironment;

import com.milerio.android.bluescanner.office.connections.ConnectionRegistry;
import com.milerio.android.bluescanner.office.connections.SheetConnection2;

import transfer.DatabaseException;

public abstract class PublishRequest extends BaseRequest
{
  public ArrayList<SheetConnection2> connections          = null;
  public ArrayList<SheetConnection2> selectedConnections = null;
  
  protected PublishRequest()
  {
   super();
  }
  
  @Override
  public final String buildMessage() throws DatabaseException
  {
    return new PublishMessage( this, manager.context ).generate();
  }
  
  public abstract TaskHolder getUuid();
  
  public abstract String getData();
  
  public abstract String getActions();
  
  public abstract String getOptions();
  
  public abstract long getTimestamp();
  
  @Override
  public final void onPrepare()
  {
    HistoryEnvironment manager = this.manager;
    
    ConnectionRegistry store = manager.connectionManager.connectionRegistry;
    
    synchronized( store )
    {
      // Copies the connections under the registry lock so the list cannot change while it is
      // taken.
      connections = store.copyConnections( false );
    }
  }
  
  /**
   * Requires a stored result. Keeps the connections marked notKnownToClient, storing null instead
   * of an empty list so PublishMessage falls back to all connections, then clears the result.
   */
  @Override public void reset()
  {
    AddInResponse result = getResult();
    
    ArrayList<SheetConnection2> connections = result.connections;
    
    ArrayList<SheetConnection2> selection = new ArrayList<SheetConnection2>();
    
    for( SheetConnection2 connection : connections )
    {
      if( connection.notKnownToClient )
      {
        selection.add( connection );
      }
    }
    selectedConnections = ( selection.size() <= 0 ? null : selection );
    
    setResult( null );
  }
}
