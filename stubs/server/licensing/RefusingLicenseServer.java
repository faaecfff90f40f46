/*
 * Stand-in for the MOAS licence server (the app's R.string.commons_MOAS_server_url, which a run or
 * test points at this machine). It listens on 127.0.0.1 only, takes the app's form-encoded licence
 * request and always refuses it: the reply is an error document whose Description names the
 * activation code it got. It never hands out a licence.
 */
package licensing;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class RefusingLicenseServer implements AutoCloseable {

    /** The requests received, each as its form values. */
    public final List<Map<String, String>> requests = new ArrayList<>();

    private final HttpServer server;

    /** Starts the server on the given port of 127.0.0.1 (0: any free port). */
    public RefusingLicenseServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            final Map<String, String> form = new LinkedHashMap<>();
            try (InputStream in = exchange.getRequestBody()) {
                final String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                for (String pair : body.split("&")) {
                    final int eq = pair.indexOf('=');
                    if (eq > 0) {
                        form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                                URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                    }
                }
            }
            synchronized (requests) {
                requests.add(form);
            }
            final String code = form.getOrDefault("code", "");
            final byte[] reply = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Error><Description>Activation code '"
                    + code.replace("&", "&amp;").replace("<", "&lt;")
                    + "' refused: no licence is available</Description></Error>").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
    }

    /** The URL to set as the app's licence server URL. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/moas/license";
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
