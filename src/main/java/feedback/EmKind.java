/*
 * Two kinds, whose ordinals EnumSwitchMap turns into switch case numbers.
 */
package feedback;

public enum EmKind {
    EM_UNKNOWN,
    EM_DES
}
