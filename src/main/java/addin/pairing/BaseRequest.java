/*
 * Base for requests sent to add-ins: subclasses build the message text and report a type code,
 * while the base holds the shared environment, a transfer status and the received response. The
 * status and result accessors synchronize on the request itself, and the hook methods do nothing
 * unless a subclass overrides them.
 */
package addin.pairing;

import app.connection.HistoryEnvironment;

import transfer.DatabaseException;
import transfer.TransferState;

public abstract class BaseRequest
{
  public final HistoryEnvironment manager;
  
  public int requestCode = -1;
  
  /** The current status of the request */
  public TransferState status = TransferState.NOT_INIT;
  
  /** The response to the request */
  public AddInResponse result = null;
  
  public final synchronized TransferState getStatus()
  {
    return status;
  }
  
  public final synchronized AddInResponse getResult()
  {
    return result;
  }
  
  public void onPrepare(){}
  
  /**
   * Clears the stored response; subclasses may override this to derive state from the response
   * before clearing it.
   */
  public void reset()
  {
    setResult( null );
  }
  
  public boolean requiresResponse()
  {
    return true;
  }
  
  public void onDataSent(){}
  
  public void onResponseReceived(){}
  
  public void onInit(){}
  
  public final synchronized void setResult( final AddInResponse result )
  {
    this.result = result;
  }
  
  public final synchronized void setStatus( final TransferState status )
  {
    this.status = status;
  }
  
  public abstract String buildMessage() throws DatabaseException;
  
  public abstract int getType();
  
  protected BaseRequest()
  {
    manager = HistoryEnvironment.getInstance();
  }
}
