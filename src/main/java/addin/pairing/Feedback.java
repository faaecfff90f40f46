/*
 * Represents one feedback message received from an add-in: fromMessage builds it from a parsed
 * JSON message, getDisplayText renders it for display, and saveToDatabase stores it against its
 * data record. setType and setData derive the typed kind, the parsed JSON value and an optional
 * table name from the raw strings, and the other methods read those derived fields. The connection
 * holder's target is the connection UUID, and its extra value "fq" marks a form query, which
 * isDisplayableFor always hides.
 */
package addin.pairing;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.milerio.android.bluescanner.office.R;
import com.milerio.android.bluescanner.office.connections.SheetConnection2;

import app.common.TaskHolder;
import app.connection.HistoryEnvironment;
import app.connection.HistoryError;
import app.connection.HistoryErrorCause;
import app.connection.HistoryStatus;
import app.connection.HistoryException;
import app.db.job.DataTable;
import app.db.job.DbManager;
import app.db.job.FeedbackEntry;
import app.db.job.HistoryDatabase;
import app.db.job.RecordColumn;
import app.jammer.ParcelCreator;
import app.util.EnumResolver;

import addins.json.AddinJsonParser;

import db.query.SelectQuery;

import app.camera.Holder;

import transfer.ResponseException;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public final class Feedback extends FeedbackEntry
{
  public static final Parcelable.Creator<Feedback> CREATOR = new ParcelCreator( 16 );
  
  /**
   * Holds the connection UUID as its target; parceling and toString use its string form.
   */
  public TaskHolder      connectionUuid;
  public FeedbackType feedbackType;
  
  /**
   * JSON value parsed from data, or null when parsing fails; only setData sets it.
   */
  public Object parsedData;
  /**
   * Set by setData when data is a one-row, one-cell JSON table, otherwise null.
   */
  public String tableName;
  
  public Feedback()
  {
    super();
  }
  
  /**
   * Shows only non-form-query feedback whose UUID matches the given one: QUERYRESULT and INFO
   * always, ERROR only when showAllErrors is true, and every other kind never.
   */
  public final boolean isDisplayableFor( final UUID connectionUuid_ , final boolean showAllErrors )
  {
    final UUID uuid = connectionUuid != null ? (UUID) connectionUuid.target : null;
    
    if( isFormQuery() == false
        && uuid != null && uuid.equals( connectionUuid_ ) )
    {
      final FeedbackType feedbackType = this.feedbackType;
      
      if( feedbackType == FeedbackType.QUERYRESULT || feedbackType == FeedbackType.INFO )
      {
        return true;
      }
      
      if( feedbackType == FeedbackType.ERROR )
      {
        return showAllErrors;
      }
    }
    
    return false;
  }
  
  public final boolean isFormQuery()
  {
    return connectionUuid != null && "fq".equals( connectionUuid.extra );
  }
  
  /**
   * Reads the superclass fields first, then one string for the connection UUID; this order must
   * mirror writeToParcel, and a null string restores a null holder.
   */
  @Override
  public final void readFromParcel( final Parcel in )
  {
    super.readFromParcel( in );
    
    String connectionUuidString = in.readString();
    
    this.connectionUuid = (connectionUuidString != null)
        ? new TaskHolder( connectionUuidString , 22 ) : null;
  }
  
  /**
   * Writes the UUID string, or null, after the superclass fields, in the order readFromParcel
   * expects.
   */
  @Override
  public final void writeToParcel( final Parcel dest , final int flags )
  {
    super.writeToParcel( dest , flags );
    
    String connectionUuidString = connectionUuid != null
        ? connectionUuid.toString() : null;
    
    dest.writeString( connectionUuidString );
  }
  
  @Override
  public final int describeContents()
  {
    return 0;
  }
  
  /**
   * Stores this feedback under its data record, using dataId when it is set and otherwise looking
   * up the record whose UUID column equals the connection UUID. Throws ResponseException when
   * there is no UUID, and HistoryException when no record is found or the insert reports failure.
   */
  public final void saveToDatabase() throws HistoryException , ResponseException
  {
    UUID uuid = connectionUuid != null ? (UUID) connectionUuid.target : null;
    
    if( uuid == null ) throw new ResponseException( "Missing UUID." );
    
    long dataRowKey = dataId;
    
    if( dataRowKey == -1 )
    {
      DbManager dbManager = HistoryEnvironment.getInstance().dbManager;
      
      Long keyRef = null;
      
      // Holds the database manager's lock while the session is taken and the key query runs, so
      // both happen as one step.
      synchronized( dbManager )
      {
        DbManager.LOG.debug( "DBManager.selectDataKey_byUUID()" );
        
        HistoryDatabase session = dbManager.getSession();
        
        SelectQuery query = DataTable.tableSpec();
        
        query.filter = new Holder( "%s = %s" , RecordColumn.UUID.name() , new String[]{ uuid.toString() } , 9 );
        
        keyRef = (Long) query.querySingle( session.database );
      }
      
      // A missing row yields -1, which the next check turns into DATA_RECORD_NOT_FOUND.
      dataRowKey = ( keyRef != null ) ? keyRef : -1;
    }
    
    if( dataRowKey == -1 )
    {
      throw new HistoryException( new HistoryError( HistoryStatus.CANNOT_SAVE_FEEDBACK , HistoryErrorCause.DATA_RECORD_NOT_FOUND ) );
    }
    if( HistoryEnvironment.getInstance().dbManager.insertFeedback( dataRowKey , this ) == false )
    {
      throw new HistoryException( new HistoryError( HistoryStatus.CANNOT_SAVE_FEEDBACK , HistoryErrorCause.UNSPECIFIED ) );
    }
  }
  
  /**
   * Keeps the raw string in data and derives parsedData and tableName from it.
   */
  @Override
  public final void setData( final String sData )
  {
    data = sData;
    
    Object data = null;
    
    try
    {
      // A parse failure leaves parsedData null, and therefore tableName null.
      data = new JSONTokener( sData ).nextValue();
    }
    catch( JSONException je )
    { /* nevermind */ }
    
    parsedData = data;
    
    String sTableName = null;
    
    if( data instanceof JSONArray )
    {
      final JSONArray table = (JSONArray) data;
      
      try
      {
        // A table counts as a name only when it has one row holding one cell: [["Orders"]] gives
        // "Orders", while [["a","b"]] or any two-row table gives null.
        if( table.length() == 1 )
        {
          final JSONArray row = table.getJSONArray( 0 );
          
          if( row.length() == 1 ) sTableName = row.optString( 0 );
        }
      }
      catch( JSONException je ) {}
    }
    
    tableName = sTableName;
  }
  
  /**
   * Keeps the raw type string and resolves it to a FeedbackType, passing UNKNOWN as the fallback
   * value.
   */
  @Override
  public final void setType( final String sType )
  {
    this.type = sType;
    
    this.feedbackType = (FeedbackType) EnumResolver.parseEnum(
      FeedbackType.class , sType , FeedbackType.UNKNOWN
    );
  }
  
  /**
   * Adds data after an HTML line break unless data is empty: detail "Saved" with data "3 rows"
   * gives "Saved<br>3 rows".
   */
  public final String appendDetail( final String detail )
  {
    String result = TextUtils.isEmpty( data ) ? detail : detail + "<br>" + data;
    
    return result;
  }
  
  /**
   * Chooses the text shown to the user by feedback kind: query results show a table name or a
   * generic table label, form query results show nothing, and other kinds combine a code-based
   * message with the data.
   */
  public final String getDisplayText( final Context context )
  {
    // Requires setType to have run; switching on a null feedbackType throws NullPointerException.
    switch( feedbackType )
    {
      case QUERYRESULT:
        
        // A parsed table shows its single-cell name if it has one and the generic table label
        // otherwise; a non-table result shows the raw data.
        if( parsedData instanceof JSONArray )
        {
          final String tableName = this.tableName;
          
          if( tableName != null ) return tableName;
          
          return context.getString( R.string.addin_feedback_data_typeof_TABLE );
        }
        return data;
        
      case FORMQUERYRESULT:
        // Form query results produce no display text, so callers get null here.
        return null;
        
      case INFO:
        return data;
      case ERROR:
      case SUCCESS:
      case UNKNOWN:
      default:
        
        String sourceName;
        
        // Falls back to a generic source label when source is empty; only the two exact SDBC codes
        // use this name.
        if( TextUtils.isEmpty( source ) == false )
        {
          sourceName = source;
        }
        else
        {
          sourceName = context.getString( R.string.adddin_feedback_source_typeof_UNKNOWN );
        }
        
        // Exact codes are matched first, then substrings in order. ACTIONSUCCESS must be tested
        // before SUCCESS because any code containing it also contains SUCCESS, so
        // "X-ACTIONSUCCESS-2" gets the action message.
        if( TextUtils.isEmpty( code ) == false )
        {
          if( code.equals( "SDBC-SUCCESS-001" ) )
          {
            return appendDetail(
              context.getString( R.string.adddin_feedback_code_SDBC_SUCCESS_001 , sourceName )
            );
          }
          else if( code.equals( "SDBC-INSERTERROR-001" ) )
          {
            return appendDetail( context.getString( R.string.adddin_feedback_code_SDBC_INSERTERROR_001 , sourceName ) );
          }
          else if( code.contains( "ACTIONSUCCESS" ) )
          {
            return appendDetail(
              context.getString( R.string.adddin_feedback_code_typeof_ACTIONSUCCESS )
            );
          }
          else if( code.contains( "SUCCESS" ) )
          {
            return appendDetail(
              context.getString( R.string.adddin_feedback_code_typeof_SUCCESS )
            );
          }
          else if( code.contains( "ACTIONERROR" ) )
          {
            return appendDetail(
              context.getString( R.string.adddin_feedback_code_typeof_ACTIONERROR )
            );
          }
          else if( code.contains( "INSERTERROR" ) )
          {
            return appendDetail(
              context.getString( R.string.adddin_feedback_code_typeof_INSERTERROR )
            );
          }
          else if( code.contains( "QUERYERROR" ) )
          {
            return appendDetail(
              context.getString( R.string.adddin_feedback_code_typeof_QUERYERROR )
            );
          }
          else
          {
            // An unrecognized code gets a message that embeds data, source and code directly,
            // without appendDetail.
            return context.getString(
              R.string.adddin_feedback_code_typeof_UNKNOWN_EX , data , source , code
            );
          }
        }
        // Without a code, the raw data is shown as it is.
        return data;
    }
  }
  
  /**
   * Formats timestampReceived as a time of day with milliseconds, such as 14:05:09.123.
   */
  @Override
  public final String toString()
  {
    final String s = new StringBuilder( "{ uuid=\"" ).append( connectionUuid ).append( "\", timestamp=\"" )
        .append( String.format( "%1$tH:%1$tM:%1$tS.%1$tL" , Long.valueOf( timestampReceived ) ) ).append( "\", type=\"" ).append( feedbackType )
        .append( "\", code=\"" ).append( code ).append( "\", data=\"" ).append( data ).append( "\", source=\"" )
        .append( source ).append( "\" }" ).toString();
    
    return s;
  }
  
  /**
   * Builds a Feedback from a FEEDBACK message. It requires the uuid, addin and feedbackType
   * fields, takes an optional feedbackData, copies code and source from the parser, and stamps the
   * receive time. Each failure is logged and rethrown as ResponseException.
   */
  public static Feedback fromMessage( AddinJsonParser parser ) throws ResponseException
  {
    if( parser.type != ResponseType.FEEDBACK )
    {
      AddinJsonParser.LOG.error( "Invalid or unhandled feedback type." );
      throw new ResponseException( "Invalid or unhandled feedback type." );
    }
    JSONObject response = parser.json;
    try
    {
      String sUUID = response.getString( "uuid" );
      
      TaskHolder uuid = new TaskHolder( sUUID , 22 );
      
      // A uuid string that yields no target is treated as missing.
      if( uuid.target == null )
      {
        final String msg = "Missing UUID.";
        
        AddinJsonParser.LOG.error( msg );
        throw new ResponseException( msg );
      }
      else
      {
        Feedback result = new Feedback();
        
        result.connectionUuid = uuid;
        
        JSONObject info = response.getJSONObject( "addin" );
        
        SheetConnection2 conection = AddinJsonParser.parseAddin( info );
        
        result.addinInfo.first = conection.getAddinId();
        
        result.addinInfo.second = conection.getDisplayName();
        
        String feedbackType = response.getString( "feedbackType" );
        
        // getDisplayText needs both the type and the data set, and neither setter reads the
        // other's field.
        result.setType( feedbackType );
        
        String feedbackData = AddinJsonParser.optStringOrNull( response , "feedbackData" );
        
        result.setData( feedbackData );
        
        result.code = parser.code;
        
        result.source = parser.source;
        
        result.timestampReceived = System.currentTimeMillis();
        
        return result;
      }
    }
    catch( JSONException e )
    {
      String errmsg = "Invalid message format: " + e.getMessage();
      
      AddinJsonParser.LOG.error( errmsg );
      throw new ResponseException( errmsg );
    }
    catch( IllegalArgumentException e )
    {
      // Argument errors from the steps above are reported the same way as malformed JSON.
      final String errmsg = "Invalid message format: " + e.getMessage();
      
      AddinJsonParser.LOG.error( errmsg );
      throw new ResponseException( errmsg );
    }
  }
}
