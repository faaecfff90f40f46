/*
 * Adds nothing to ResponseMessage and only gives it a separate subtype.
 */
package scanresponse;

public final class SimpleResponse extends ResponseMessage {
}
