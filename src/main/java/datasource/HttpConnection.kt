/*
 * Sends each written byte array as an HTTP request through OkHttp and queues the formatted
 * response for later reads. open builds a fresh client and empties the queue. write then issues a
 * GET with the data appended to the URL, or a POST with the data as body, depending on
 * config.method, and puts the bytes from encodeResponse into buffer. read removes one queued
 * response into the caller's array. write and read throw StateException(1) until open has run, and
 * again after close, which cancels the call in flight, drops queued responses and releases the
 * client.
 */
package datasource

import device2.FailureCode
import device2.IoFailureException
import device2.StateException

import app.cf.CounterPair
import config.QueueMode
import okhttp3.Call
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okhttp3.internal.checkOffsetAndCount
import platform.PlatformCharacteristics
import transport.TransportInfo

import java.io.IOException
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.nio.charset.Charset

import org.json.JSONException
import org.json.JSONObject

class HttpConnection : BaseDatasource {

    val config: HttpDatasource
    /**
     * Queued responses; each item is the ByteArray produced by encodeResponse for one completed
     * request.
     */
    val buffer: CounterPair
    override fun getType() = DEFAULT_TYPE

    var client: OkHttpClient? = null

    /**
     * The most recent call, kept so close can cancel it.
     */
    var call: Call? = null

    constructor(config: HttpDatasource) {
        this.config = config
        buffer = CounterPair(QueueMode.GROW, 0)
    }

    override fun write(data: ByteArray) {
        if (client == null) throw StateException(1)

        val responseValues: HashMap<String, String> = HashMap()

        try {
            val responseHeaders = JSONObject(null as String?)

            for (responseKey in responseHeaders.keys()) {
                responseValues[responseKey] = responseHeaders.getString(responseKey)
            }
        } catch (e: NullPointerException) {

        } catch (e: JSONException) {

        }

        when (config.method) {
            RequestMethod.GET -> {
                // With no "charset" entry in responseValues, config.charset applies; a name
                // Charset cannot resolve fails with INVALID_CHARSET.
                val charset: String = responseValues["charset"] ?: config.charset

                val encoding: Charset = try {
                    Charset.forName(charset)
                } catch (e: Exception) {
                    throw IoFailureException(FailureCode.INVALID_CHARSET)
                }

                val encoder = config.encoding

                val uriSafeScan: String

                // Turns the data into the text appended to the URL; an encoding without its own
                // case here sends an empty suffix.
                uriSafeScan = when (encoder) {
                    DataEncoding.TEXT_RAW ->
                        String(data, encoding)
                    DataEncoding.TEXT_UTF8URL ->
                        try {
                            URLEncoder.encode(String(data, encoding), "utf-8")
                        } catch (e: UnsupportedEncodingException) {
                            ""
                        }
                    DataEncoding.BINARY_URL ->
                        if (data.isNotEmpty()) {
                            // The capacity covers the worst case of three characters per byte.
                            val percentEncoded: StringBuilder = StringBuilder(data.size * 3)

                            for (b in data) {
                                with (Integer.valueOf(b.toInt())) {
                                    // Unreserved URL characters (digits, letters, '-', '_', '.',
                                    // '~') pass through; every other byte becomes '%' and two hex
                                    // digits, so a space becomes %20 and byte -1 becomes %FF.
                                    if (this in 0x30..0x39
                                            || this in 0x61..0x7A
                                            || this in 0x41..0x5A
                                            || this == 0x2D
                                            || this == 0x5F
                                            || this == 0x2E
                                            || this == 0x7E
                                            ) {
                                        percentEncoded.append(toChar())
                                    } else {
                                        percentEncoded.append(String.format("%%%02X", b))
                                    }
                                }
                            }

                            percentEncoded.toString()
                        } else {
                            ""
                        }
                    else -> ""
                }

                try {
                    val request: Request.Builder = Request.Builder().apply {
                        // The encoded data follows the address directly, with no separator added,
                        // so config.address must already end where the data belongs.
                        url(buildUrl() + uriSafeScan)
                    }
                    call = client!!.newCall(request.build())
                    // use closes the response after encodeResponse has read it; the encoded bytes
                    // become one queued item.
                    buffer.put(call!!.execute().use { encodeResponse(it) })

                } catch (e: IOException) {
                    // IO errors are mapped by fromIOException; any other exception is wrapped as
                    // it is.
                    throw IoFailureException.fromIOException(e)
                } catch (e: Exception) {
                    throw IoFailureException(e)
                }
            }
            RequestMethod.POST -> {
                // The content type comes from a "content" entry, else from config.contentType; a
                // string OkHttp cannot parse fails with INVALID_CONTENT_TYPE.
                val contentType: String = responseValues["content"] ?: config.contentType

                val mediaType: MediaType? = try {
                    contentType.toMediaTypeOrNull()
                } catch (x: IllegalArgumentException) { null }

                if (mediaType == null) throw IoFailureException(FailureCode.INVALID_CONTENT_TYPE)

                try {
                    val length = data.size
                    checkOffsetAndCount(data.size.toLong(), 0, length.toLong())
                    // The whole array, from offset 0 for its full length, becomes the body.
                    val body: RequestBody = data.toRequestBody(mediaType, 0, length)
                    val request: Request.Builder = Request.Builder().apply {
                        url(buildUrl())
                        method("POST", body)
                    }
                    call = client!!.newCall(request.build())
                    buffer.put(call!!.execute().use { encodeResponse(it) })

                } catch (e: IOException) {
                    throw IoFailureException.fromIOException(e)
                } catch (e: Exception) {
                    throw IoFailureException(e)
                }
            }
            else -> {}
        }
    }

    override fun read(data: ByteArray): Int {
        if (client == null) throw StateException(1)

        var bytes = 0

        // With nothing queued, read returns 0 and leaves data untouched.
        if (buffer.items.size > 0) try {
            val input = buffer.take() as ByteArray
            bytes = input.size

            // A response larger than the caller's array fails with BUFFER_ERROR instead of being
            // cut short.
            if (bytes > data.size) throw IndexOutOfBoundsException("Read buffer too small.")
            else System.arraycopy(input, 0, data, 0, bytes)

        } catch (e: IndexOutOfBoundsException) {
            throw IoFailureException(FailureCode.BUFFER_ERROR)
        }

        return bytes
    }

    override fun getStatus(): TransportInfo {
        // The shared network status, as for the other client channels.
        return PlatformCharacteristics.getInstance().serviceRegistry.getNetworkStatus()
    }

    override fun close() {
        // Cancelling first stops a request still running in execute.
        call?.cancel()
        buffer.clear()

        client = null
        call = null
    }

    override fun open(value: Int) {
        val builder = OkHttpClient.Builder()
        // Each open builds a new client with default settings and discards any earlier client and
        // its queued responses.
        client = builder.build()
        call = null
        buffer.clear()
    }

    fun buildUrl(): String {
        // The scheme is https when sslConfig.enabled is set, else http, followed by config.address
        // unchanged.
        return (if (config.sslConfig.enabled) "https://" else "http://") + config.address
    }

    /**
     * Builds the bytes handed to read: an optional status line, then the headers, then the body.
     * Each part is included only when its key is in config.headerKeys.
     */
    fun encodeResponse(data: Response): ByteArray {
        val charset: Charset = Charset.forName("US-ASCII")

        val includeProtocol: Boolean = (config.headerKeys.target as Set<*>).contains("PROTOCOL")
        val includeStatusCode: Boolean = (config.headerKeys.target as Set<*>).contains("STATUS_CODE")
        val includeStatusMessage: Boolean = (config.headerKeys.target as Set<*>).contains("STATUS_MESSAGE")
        val includeHeaders: Boolean = (config.headerKeys.target as Set<*>).contains("HEADERS")
        val includeBody: Boolean = (config.headerKeys.target as Set<*>).contains("BODY")

        var text: StringBuilder? = StringBuilder()

        // Example: with PROTOCOL, STATUS_CODE and STATUS_MESSAGE selected, the first line reads
        // "http/1.1 200 OK" followed by CRLF; with only STATUS_CODE it is "200".
        if (includeProtocol || includeStatusCode || includeStatusMessage) {
            var metaParts: MutableList<String>? = ArrayList()

            if (includeProtocol) metaParts!!.add(data.protocol.toString())
            if (includeStatusCode) metaParts!!.add(data.code.toString())
            if (includeStatusMessage) metaParts!!.add(data.message)

            var formattedMeta: StringBuilder? = StringBuilder()
            val iterator = metaParts!!.iterator()

            // Joins the selected parts with single spaces and no trailing space.
            if (iterator.hasNext()) {
                while (true) {
                    formattedMeta!!.append(iterator.next())
                    if (!iterator.hasNext()) break
                    formattedMeta.append(" ")
                }
            }

            text!!.append(formattedMeta.toString())
            text.append(CRLF)
        }

        if (includeHeaders) text!!.append(data.headers)

        // CRLF separates headers from body only when both are included.
        if (includeHeaders && includeBody) text!!.append(CRLF)

        // The text part is encoded as US-ASCII, so non-ASCII characters in the message or headers
        // are replaced.
        val stringBytes = text.toString().toByteArray(charset)
        val body: ByteArray
        if (includeBody) {
            val responseBody = data.body!!
            val length = responseBody.contentLength()
            // A content length above Int.MAX_VALUE cannot fit in a byte array and is refused
            // before reading.
            if (length > Int.MAX_VALUE) {
                throw IOException("Cannot buffer entire body for content length: $length")
            }

            body = responseBody.source().use {
                it.readByteArray()
            }

            // A length of -1 means the size was unknown and is not checked; any other length must
            // match the bytes read.
            if (length != -1L && length != body.size.toLong()) {

                throw IOException("Content-Length (" + length + ") and stream " +
                        "length (" + body.size + ") disagree")
            }
        }
        else {
            body = ByteArray(0)
        }

        // Text bytes come first and body bytes after them; with no keys selected the result is
        // empty.
        val combine = ByteArray(stringBytes.size + body.size)
        System.arraycopy(stringBytes, 0, combine, 0, stringBytes.size)
        System.arraycopy(body, 0, combine, stringBytes.size, body.size)
        return combine
    }

    private val CRLF = "\r\n"

    companion object {
        @JvmField
        val DEFAULT_TYPE = DatasourceType.HTTP_CLIENT
    }

}
