/*
 * Declares a channel that is opened with a millisecond argument, moves bytes through caller
 * buffers and reports a transport status.
 */
package datasource;

import device2.IoFailureException;
import transport.TransportInfo;

public interface RawChannel {
	void write(byte[] buffer) throws IoFailureException;

	int read(byte[] buffer) throws IoFailureException;

	TransportInfo getStatus();

	void close() throws IoFailureException;

	void open(int millis) throws IoFailureException;
}
