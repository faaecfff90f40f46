/*
 * Declares an empty abstract class with no fields, constructors or methods.
 */
package app.scan2;

public abstract class EnumSwitchMaps2 {

}
