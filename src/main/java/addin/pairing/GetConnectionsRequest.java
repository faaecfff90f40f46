/*
 * Requests the add-in connection list; GetConnectionsMessage builds its message, and its type code
 * is the GETCONNECTIONS ordinal.
 */
package addin.pairing;

import transfer.DatabaseException;

public final class GetConnectionsRequest extends BaseRequest
{
  @Override
  public final String buildMessage() throws DatabaseException
  {
    return new GetConnectionsMessage( this, manager.context ).generate();
  }
  
  @Override
  public final int getType()
  {
    return RequestType.GETCONNECTIONS.ordinal();
  }
  
  public GetConnectionsRequest()
  {}
}
