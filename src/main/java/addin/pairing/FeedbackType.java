/*
 * Lists the feedback kinds a message can carry; UNKNOWN is Feedback's fallback.
 */
package addin.pairing;

public enum FeedbackType 
{ 
  UNKNOWN, ERROR, SUCCESS, INFO , QUERYRESULT , FORMQUERYRESULT;
  
  private FeedbackType(){}
}
