package records;

/**
 * Base of the small value classes (such as ActivityFlag and ValueFlag) that compare, hash and print
 * themselves by their fields; each must define all three.
 */
public abstract class StringUtils {
    @Override
    public abstract boolean equals(Object obj);

    @Override
    public abstract int hashCode();

    @Override
    public abstract String toString();
}
