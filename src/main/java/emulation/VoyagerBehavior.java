package emulation;

/**
 * How an emulated Voyager scanner behaves: it sends the serials in turn, from position, one every
 * delay ms.
 */
public final class VoyagerBehavior {
    public String[] serials;
    public int position;
    public long delay;
}
