/*
 * Declares a two-way byte channel that reads and writes through caller buffers, takes a socket
 * object in accept, and reports its address and whether it is open.
 */
package datasource;

import bluetooth.BluetoothException;
import java.io.IOException;

public interface Channel {
	void write(byte[] buffer) throws IOException;

	void accept(Object socket) throws BluetoothException, IOException;

	int read(byte[] buffer) throws IOException, InterruptedException;

	void flush();

	void close();

	String getAddress();

	boolean isOpen();
}
