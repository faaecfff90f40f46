/*
 * Maps EM_DES to case 1 and EM_UNKNOWN to case 2, leaving 0 for any other slot.
 */
package feedback;

// Ordinal lookup table used by switches over EmKind.
public abstract class EnumSwitchMap {

    public static final int[] $SwitchMap$feedback$EmKind = new int[EmKind.values().length];

    static {
        // Each entry has its own try, so a constant missing at run time leaves only its own slot
        // at 0.
        try {
            $SwitchMap$feedback$EmKind[EmKind.EM_DES.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$feedback$EmKind[EmKind.EM_UNKNOWN.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
    }
}
