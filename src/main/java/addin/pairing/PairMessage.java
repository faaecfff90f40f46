/*
 * Builds the PAIR message, which carries the request's pairing code as connectionId alongside the
 * device, language and version fields.
 */
package addin.pairing;

import android.content.Context;
import android.text.TextUtils;

import addins.json.AddinJsonGenerator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Generates the message to pair with addins
 */
public final class PairMessage extends AddinJsonGenerator
{
  public final PairingRequest pairing;
  
  public PairMessage( PairingRequest pairing, Context context )
  {
    super( context );
    
    this.pairing = pairing;
  }
  
  @Override public final void populate() throws JSONException
  {
        final PairingRequest pairing = this.pairing;
    
    final String code = pairing.pairingCode;
    
    // Rejects a null or empty code with IllegalArgumentException before any field is written.
    if( TextUtils.isEmpty( code ) )
    {
      throw new IllegalArgumentException( "Internal Error: Pairing code may not be NULL or empty" );
    }
    
    final String type = RequestType.PAIR.name();
    
    final JSONObject json = this.json;
    
    json.put( "type", ( type ) );
    
    putDevice( device );
    
    json.put( "lang", ( language ) );
    
    json.put( "versionCode", ( appKeyPrefix ) );
    
    json.put( "connectionId", ( code ) );
  }
}
