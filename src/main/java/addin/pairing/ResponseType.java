/*
 * Kinds of add-in reply; fromResponse accepts only INFO and ERROR.
 */
package addin.pairing;

public enum ResponseType 
{
    NOT_INIT,
    ERROR,
    INFO,
    FEEDBACK,
    CONNECTIONCHANGE
}
