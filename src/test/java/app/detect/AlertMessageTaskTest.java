/*
 * Tests the remote announcement against an in-process HTTP server that records each request path
 * and answers with whatever JSON the test last put in body. The first test opens the scan view and
 * polls the main looper until the announcement dialog appears. The second calls AlertMessageTask
 * directly three times against one cache file. A message dated in the future comes back enabled
 * with no value and is not cached. A past one is returned and written to the cache. A task whose
 * flag is off returns the cached message without any request. body must be set before a request
 * arrives, because the handler calls getBytes on it.
 */
package app.detect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.milerio.android.bluescanner.ActivityFlag;
import com.milerio.android.bluescanner.WebMessageDialog;
import com.milerio.android.bluescanner.scanview.ScanViewActivity;
import com.milerio.android.bluescanner.ValueFlag;
import com.milerio.android.bluescanner.start.StartViewActivity;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import start.FreshStart;

/** The remote announcement, fetched from the alert-message URL (a setting; here a server on 127.0.0.1). */
@RunWith(RobolectricTestRunner.class)
public class AlertMessageTaskTest {

    private HttpServer server;
    /**
     * Filled on the server's handler thread. The tests count its entries to prove whether a
     * request reached the server.
     */
    private final List<String> paths = new ArrayList<>();
    /**
     * Volatile because the test thread writes it and the server's handler thread reads it.
     */
    private volatile String body;

    @Before
    public void startServer() throws Exception {
        // A backlog of 0 lets the system pick its default queue length.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8765), 0);
        server.createContext("/", exchange -> {
            paths.add(exchange.getRequestURI().getPath());
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            // The length sent is the UTF-8 byte count, not the character count, so it matches what
            // is written below.
            exchange.sendResponseHeaders(200, bytes.length);
            // Closing the response body stream completes the exchange.
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void theScanViewShowsTheAnnouncementOnItsStart() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FreshStart.bindHistoryService();
        body = "{\"date\":\"2020-01-01\",\"title\":{\"en\":\"Maintenance\"},\"text\":{\"en\":\"Down tonight\"}}";

        ScanViewActivity activity = Robolectric.buildActivity(ScanViewActivity.class,
                new Intent(app, ScanViewActivity.class)).setup().get();
        Fragment dialog = null;
        // The fetch finishes off the main thread, and the dialog is added only once its result
        // runs on the main looper. The loop therefore sleeps and idles up to 100 times at 50 ms,
        // about 5 seconds, before giving up.
        for (int i = 0; i < 100 && dialog == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
            dialog = activity.getSupportFragmentManager().findFragmentByTag("dlg_milerio_web_message");
        }
        assertTrue(dialog instanceof WebMessageDialog);
        // Exactly one request, so the announcement is fetched once when the scan view starts.
        assertEquals(1, paths.size());
        // asked for under the app's own package
        assertTrue(paths.get(0), paths.get(0).startsWith("/" + app.getPackageName() + "/"));
    }

    @Test
    public void aPastMessageIsFetchedAndCachedAFutureOneIsNot() throws Exception {
        StartViewActivity activity = Robolectric.buildActivity(StartViewActivity.class).setup().get();
        File cache = new File(activity.getFilesDir(), "alert-message.json");

        body = "{\"date\":\"2099-01-01\",\"title\":{\"en\":\"Later\"},\"text\":{\"en\":\"not yet\"}}";
        // With the flag true the task goes to the server, which is request number one here.
        ValueFlag result = (ValueFlag) new AlertMessageTask(new ActivityFlag(activity, true)).call();
        assertTrue(result.enabled);
        assertNull(result.value);
        // A future-dated message is reported as enabled but carries no value and leaves no cache
        // file behind.
        assertFalse(cache.exists());

        body = "{\"date\":\"2020-01-01\",\"title\":{\"en\":\"Maintenance\"},\"text\":{\"en\":\"<b>Down</b> tonight\"}}";
        result = (ValueFlag) new AlertMessageTask(new ActivityFlag(activity, true)).call();
        assertEquals("Maintenance", result.value.getTitle());
        assertTrue(cache.exists());
        // The second recorded request shows the path the task asks for.
        assertTrue(paths.get(1), paths.get(1).endsWith("/1/alert-message.json"));

        // without the fetch flag, the cached message is given and the server is not asked
        result = (ValueFlag) new AlertMessageTask(new ActivityFlag(activity, false)).call();
        assertEquals("Maintenance", result.value.getTitle());
        assertFalse(result.enabled);
        // Still two requests after the third call, so the cached copy answered it.
        assertEquals(2, paths.size());
    }
}
