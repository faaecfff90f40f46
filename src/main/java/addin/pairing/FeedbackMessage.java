/*
 * Holds a display message made of an integer type, a text and an ascending flag. Each constructor
 * fixes the type and takes the text from explicit values, from a Uri's ret and raw parameters, or
 * from a Feedback. toString renders type 1 as an ordering clause and defers to Object for every
 * other type.
 */
package addin.pairing;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.milerio.android.bluescanner.office.R;

import db.query.SqlQuery;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public final class FeedbackMessage
{
  public final int    type;
  
  public final String text;
  
  public final boolean ascending;
  
  public FeedbackMessage( final int type , final String text , final boolean ascending )
  {
    super();
    
    this.type = type;
    
    this.text = text;
    
    this.ascending = ascending;
  }
  
  /**
   * The flag is true whenever a raw parameter is present, whatever its value.
   */
  public FeedbackMessage( final Uri uri )
  {
    super();
    
    this.type = 3;
    
    this.text = uri.getQueryParameter( "ret" );
    
    this.ascending = uri.getQueryParameter( "raw" ) != null;
  }
  
  public FeedbackMessage( final String sText , final boolean ascending )
  {
    super();
    
    this.type = 4;
    
    this.ascending = ascending;
    
    this.text = sText;
  }
  
  /**
   * ACTIONERROR-001 gets the add-in display name and a false flag; otherwise source and data are
   * formatted together, or the raw data is used when source is empty.
   */
  public FeedbackMessage( final Feedback feedback , final Context context )
  {
    super();
    
    this.type = 0;
    
    if( "ACTIONERROR-001".equals( feedback.code ) )
    {
      this.text = context.getString( R.string.adddin_formQuery_code_ACTIONERROR_001 , feedback.addinInfo.second );
      
      this.ascending = false;
    }
    else if( TextUtils.isEmpty( feedback.source ) == false )
    {
      this.text = context.getString( R.string.adddin_formQuery_code_OTHER, feedback.source , feedback.data );
      
      this.ascending = true;
    }
    else
    {
      this.text = feedback.data;
      
      this.ascending = true;
    }
  }
  
  /**
   * URL-encodes cs as UTF-8, treating null as empty, and substitutes it for every occurrence of
   * enc: enc "{q}", cs "a b" and format "s?q={q}" give "s?q=a+b".
   */
  public static String replaceEncoded( String enc, CharSequence cs, String sFormat )
  {
    if( cs == null ) cs = "";
    
    try
    {
      cs = URLEncoder.encode( cs.toString() , "UTF-8" );
    }
    catch( UnsupportedEncodingException e )
    {  /* this won't happen */ }
    
    return sFormat.replace( enc , cs );
  }
  
  @Override
  public String toString()
  {
    switch( type )
    {
      default:
        return super.toString();
        
      // Text "name" with ascending false gives "name DESC".
      case 1:
        
        final int hintId = SqlQuery.DEFAULT_VALUE;
        
        final String postfix = ascending ? "ASC" : "DESC";
        
        return text + ' ' + postfix;
    }
  }
}
