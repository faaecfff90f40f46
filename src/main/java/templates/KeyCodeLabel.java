package templates;

/**
 * A value template of an input form property: the string arrays of its labels and values, and the
 * array of the key codes that go with them (0: none).
 */
public class KeyCodeLabel {
    public final int labelsRes;
    public final int valuesRes;
    public final int keyCodesRes;

    public KeyCodeLabel(int labelsRes, int valuesRes, int keyCodesRes) {
        this.labelsRes = labelsRes;
        this.valuesRes = valuesRes;
        this.keyCodesRes = keyCodesRes;
    }
}
