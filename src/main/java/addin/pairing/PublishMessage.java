/*
 * Builds the PUBLISH message for a PublishRequest, targeting its selected connections or, if none
 * were selected, all connections captured by onPrepare. When every target connection is settled,
 * the data is AES-encrypted with the key held by CallbackAdapter and sent as cipher and IV;
 * otherwise it goes in plain form. The timestamp, an optional uuid, actions and options follow.
 */
package addin.pairing;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.milerio.android.bluescanner.office.connections.ConnectionRegistry;
import com.milerio.android.bluescanner.office.connections.SheetConnection2;

import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import addins.json.AddinJsonGenerator;

import app.common.TaskHolder;
import app.task.CallbackAdapter;

import crypto.EncryptionException;

/**
 * Generates the message that is used to publish data to addins
 */
public final class PublishMessage extends AddinJsonGenerator
{
  public final PublishRequest request;
  
  public PublishMessage( PublishRequest request, Context context )
  {
    super( context );
    
    this.request = request;
  }
  
  @Override public final void populate() throws JSONException , EncryptionException
  {
        final PublishRequest request = this.request;
    
    final TaskHolder    connectionUUID = request.getUuid();
    final String         data            = request.getData();
    final String         actions        = request.getActions();
    final String         options        = request.getOptions();
    final long     timestamp      = request.getTimestamp();
    
    // Data is required; actions and options may be empty, and are then left out.
    if( data == null ) throw new IllegalArgumentException( "Internal Error: Data may not be NULL" );
    
    ArrayList<SheetConnection2> connections = request.selectedConnections;
    
    if( connections == null ) connections = request.connections;
    
    // One flag governs both the add-in list form and whether the data is encrypted, so the two
    // always agree.
    final boolean encrypted = ConnectionRegistry.allConnectionsSettled( connections );
    
    final String type = RequestType.PUBLISH.name();
    
    final JSONObject json = this.json;
    
    json.put( "type", ( type ) );
    
    putDevice( device );
    
    json.put( "lang", ( language ) );
    
    json.put( "versionCode", ( appKeyPrefix ) );
    
    final JSONArray addins = AddinJsonGenerator.toAddinsJson(
          connections,
          encrypted
        );
    
    json.put( "addins", addins );
    
    if( encrypted )
    {
      // Passes the data through parseJsonOrWrap, as the plain branch does, then encrypts its
      // string form as UTF-8 bytes.
      Object dataObject = parseJsonOrWrap( data );
      
      CallbackAdapter adapter = CallbackAdapter.getInstance();
      
      byte[] bytes = dataObject.toString().getBytes( StandardCharsets.UTF_8 );
      
      byte[] cipherBytes;
      
      byte[] iv;
      
      final SecretKey key = (SecretKey) adapter.target;
      
      // Without a key, building fails with EncryptionException instead of falling back to plain
      // data.
      if( key == null ) throw new EncryptionException( "Internal Error: No AES key available" );
      
      try
      {
        // init is given no IV, so the provider generates one; it is read back after doFinal and
        // must travel with the ciphertext for decryption.
        Cipher cipher = Cipher.getInstance( "AES/CBC/PKCS7Padding" );
        
        cipher.init( Cipher.ENCRYPT_MODE, key );
        
        cipherBytes = cipher.doFinal( bytes );
        
        iv = cipher.getIV();
      }
      catch( NoSuchAlgorithmException e )
      {
        // Each checked crypto exception is wrapped in EncryptionException with its cause kept.
        throw new EncryptionException( "Internal Error: No such algorithm", e );
      }
      catch( NoSuchPaddingException e )
      {
        throw new EncryptionException( "Internal Error: No such padding", e );
      }
      catch( InvalidKeyException e )
      {
        throw new EncryptionException( "Internal Error: Invalid key", e );
      }
      catch( BadPaddingException e )
      {
        throw new EncryptionException( "Internal Error: Bad padding", e );
      }
      catch( IllegalBlockSizeException e )
      {
        throw new EncryptionException( "Internal Error: Illegal block size", e );
      }
      
      final JSONObject encData = new JSONObject();
      
      // NO_WRAP keeps each Base64 value free of line breaks.
      encData.put( "cipher", Base64.encodeToString( cipherBytes, Base64.NO_WRAP ) );
      
      encData.put( "iv", Base64.encodeToString( iv, Base64.NO_WRAP ) );
      
      json.put( "encryptedData", encData );
    }
    else
    {
      json.put( "data", parseJsonOrWrap( data ) );
    }
    // Formats epoch milliseconds as date, time, milliseconds and zone offset; Locale.US keeps
    // digits and separators the same whatever the device locale.
    final DateFormat df = new SimpleDateFormat(
          "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ",
          Locale.US
        );
    
    df.setCalendar( Calendar.getInstance() );
    
    json.put( "timestamp", df.format( timestamp ) );
    
    // The uuid field is omitted when the holder has no target.
    if( connectionUUID.target != null )
    {
      json.put( "uuid", ( connectionUUID.toString() ) );
    }
    
    if( TextUtils.isEmpty( actions ) == false )
    {
      final JSONArray actionsArr = new JSONArray();
      
      // Actions are split on semicolons and trimmed: "save; mail" gives ["save","mail"], and
      // "a;;b" keeps an empty middle entry.
      for( String action : actions.split( ";" ) )
      {
        actionsArr.put( action.trim() );
      }
      
      json.put( "actions", actionsArr );
    }
    if( TextUtils.isEmpty( options ) == false )
    {
      // Options are sent as the raw string, not parsed as JSON.
      json.put( "options", options );
    }
  }
}
