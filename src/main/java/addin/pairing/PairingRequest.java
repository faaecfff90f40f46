/*
 * Represents a pair or unpair request, chosen by mode: 0 pairs and any other value unpairs.
 * Pairing delegates to PairMessage. Unpairing first marks the registered connection with the
 * pairing code for deletion, notifies the registry's handler, and then builds the unpair message.
 * getType reports the ordinal that matches the same mode split.
 */
package addin.pairing;

import android.os.Handler;
import android.os.Message;

import com.milerio.android.bluescanner.office.connections.ConnectionEvent;
import com.milerio.android.bluescanner.office.connections.ConnectionRegistry;
import com.milerio.android.bluescanner.office.connections.ConnectionType;
import com.milerio.android.bluescanner.office.connections.SheetConnection2;

import app.connection.HistoryEnvironment;

import transfer.DatabaseException;

public final class PairingRequest extends BaseRequest
{
  public final int mode;
  
  /**
   * Must be set before buildMessage: it is the code sent when pairing and the registry key of the
   * connection when unpairing.
   */
  public String pairingCode;
  
  public PairingRequest( final int PairRequest_TYPE )
  {
    super();
    
    mode = PairRequest_TYPE;
  }
  
  @Override public final String buildMessage() throws DatabaseException
  {
    switch( mode )
    {
      case 0:
        
        return new PairMessage( this, manager.context ).generate();
        
      default:
        
        HistoryEnvironment manager = this.manager;
        
        ConnectionRegistry store = manager.connectionManager.connectionRegistry;
        
        final String connectionId = pairingCode;
        
        // Lookup, marking and notification all happen under the registry lock, so they act on one
        // consistent connection map.
        synchronized( store )
        {
          SheetConnection2 connection = null;
          
          if( store.connections.containsKey( connectionId ) )
          {
            connection = store.connections.get( connectionId );
          }
          
          if( connection != null )
          {
            connection.setToBeDeleted( true );
            
            if( store.notifyEnabled )
            {
              // Recomputes encryptionActive from the active connections after the mark and before
              // listeners are told.
              store.encryptionActive = ConnectionRegistry.allConnectionsSettled( store.getActiveConnections() );
              
              Handler handler = store.handler;
              
              if( handler != null )
              {
                // The message carries CONNECTION_LIST_CHANGED in what and the STO_SERVER ordinal
                // in arg1; with no handler, nothing is sent.
                Message message = Message.obtain();
                
                message.what = ConnectionEvent.CONNECTION_LIST_CHANGED.ordinal();
                
                message.obj = null;
                
                message.arg1 = ConnectionType.STO_SERVER.ordinal();
                
                message.arg2 = 0;
                
                handler.sendMessage( message );
              }
            }
          }
        }
        
        return new UnpairRequest( this, manager.context ).generate();
    }
  }
  
  @Override public final int getType()
  {
    switch( mode )
    {
      case 0:
        
        return RequestType.PAIR.ordinal();
        
      default:
        
        return RequestType.UNPAIR.ordinal();
    }
  }
}
