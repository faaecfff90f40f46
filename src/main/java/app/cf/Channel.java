package app.cf;

/**
 * The host of {@link PageFragment}s: an activity showing pages must implement it, or attaching a
 * page throws.
 */
public interface Channel {
}
