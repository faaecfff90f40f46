/*
 * Fixes javax.inject.Provider to Object so providers here share one type.
 */
package app.inject;

public interface Provider extends javax.inject.Provider<Object> {

}
