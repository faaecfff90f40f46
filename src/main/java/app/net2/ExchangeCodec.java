/*
 * Declares one HTTP exchange over the connection returned by getConnection. The request side
 * supplies a body sink, header writing, flush and finish. The response side reads headers (with an
 * expect-continue flag), reports the body length and opens the body source. cancel aborts the
 * exchange.
 */
package app.net2;

import connection.HttpConnection;

import http.HttpResponse;
import http.ResponseBuilder;

import java.io.IOException;

import stream.DataSink;
import stream.DataSource;

import wrapper.ScanWrapperScanners;

/**
 * Encodes HTTP requests and decodes HTTP responses.
 */
public interface ExchangeCodec {
	DataSink createRequestBody(ScanWrapperScanners request, long contentLength);

	void writeRequestHeaders(ScanWrapperScanners request) throws IOException;

	void flushRequest() throws IOException;

	void finishRequest() throws IOException;

	ResponseBuilder readResponseHeaders(boolean expectContinue) throws IOException;

	long reportedContentLength(HttpResponse response);

	DataSource openResponseBody(HttpResponse response);

	void cancel();

	/**
	 * Returns the connection that carries this codec.
	 */
	public HttpConnection getConnection();

}
