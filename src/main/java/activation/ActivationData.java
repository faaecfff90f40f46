package activation;

/**
 * An activation of the app from its managed configuration (kind 1): the activation code.
 */
public final class ActivationData {

    public final int kind;
    public String code;

    public ActivationData(int kind) {
        this.kind = kind;
    }
}
