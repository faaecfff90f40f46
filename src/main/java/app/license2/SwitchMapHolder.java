/*
 * Empty abstract class with no members; it can only be subclassed.
 */
package app.license2;

public abstract class SwitchMapHolder
{
}
