/*
 * Enumerates request kinds; requests report their ordinals as type codes, and fromOrdinal maps
 * values of 7 or more to NOT_INIT.
 */
package addin.pairing;

public enum RequestType 
{ 
  NOT_INIT, GETINFOMESSAGES, GETCONNECTIONS, 
  PAIR, UNPAIR, PUBLISH, PUBLISH_FORMQUERY;
  
  private RequestType()
  {
  }
  
  public static RequestType fromOrdinal(int value)
  {
    if( value < values().length ) return values()[ value ];
    
    return NOT_INIT;
  }
}
