package util;

/**
 * A pair of values, e.g. an extra column id and whether it is switched on.
 */
public final class ExtraValuePair<F, S> {

    public final F first;
    public final S second;

    public ExtraValuePair(F first, S second) {
        this.first = first;
        this.second = second;
    }
}
