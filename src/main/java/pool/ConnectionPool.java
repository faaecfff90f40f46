package pool;

import datasource.Channel;
import java.util.ArrayList;

/**
 * The client channels of a data source; a server keeps one endpoint here, and the first is the
 * current one.
 */
public final class ConnectionPool {
    public final ArrayList<Channel> channels;

    public ConnectionPool(int capacity) {
        channels = new ArrayList<>(capacity);
    }

    public void add(Channel channel) {
        channels.add(channel);
    }

    public Channel get() {
        return channels.get(0);
    }
}
