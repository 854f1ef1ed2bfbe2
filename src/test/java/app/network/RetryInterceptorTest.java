/*
 * Checks RetryInterceptor against a local JDK HttpServer that answers 503 for a set number of hits
 * and 200 after that, counting every hit in an AtomicInteger. statusAfter builds a fresh server
 * and client for each call and returns the status the caller finally sees, so a test can check
 * both that status and how many requests reached the server. The last test keeps one interceptor
 * for two calls to show the retry limit applies to each request separately.
 */
package app.network;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** RetryInterceptor repeats a failed request up to its limit and no further (on Android, as the app runs it). */
@RunWith(RobolectricTestRunner.class)
public class RetryInterceptorTest {

    private static int statusAfter(int failures, int maxRetries, AtomicInteger hits) throws Exception {
        // Port 0 lets the system pick a free loopback port, and a backlog of 0 takes the default,
        // so tests never clash over a fixed port.
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", ex -> {
            int n = hits.incrementAndGet();
            // Hits 1 to failures get 503 and later hits get 200, so with failures = 2 hits 1 and 2
            // fail and hit 3 succeeds; a length of -1 sends no body.
            ex.sendResponseHeaders(n <= failures ? 503 : 200, -1);
            ex.close();
        });
        http.start();
        try {
            OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new RetryInterceptor(maxRetries)).build();
            try (Response r = client.newCall(new Request.Builder()
                    .url("http://127.0.0.1:" + http.getAddress().getPort() + "/x").build()).execute()) {
                return r.code();
            }
        } finally {
            // Stopping in finally frees the port even when the call or an assertion throws.
            http.stop(0);
        }
    }

    @Test
    public void retriesUntilSuccess() throws Exception {
        AtomicInteger hits = new AtomicInteger();
        // Two failures with three retries allowed: the first try plus two retries makes 3 hits,
        // and the third returns 200.
        assertEquals(200, statusAfter(2, 3, hits));
        assertEquals(3, hits.get());
    }

    @Test
    public void givesUpAfterMaxRetries() throws Exception {
        AtomicInteger hits = new AtomicInteger();
        // Five failures but only two retries: the first try plus two retries makes 3 hits, all
        // 503, so the caller gets 503 and hits 4 and 5 never happen.
        assertEquals(503, statusAfter(5, 2, hits));
        assertEquals(3, hits.get());
    }

    @Test
    public void oneInterceptorRetriesEveryRequest() throws Exception {
        AtomicInteger hits = new AtomicInteger();
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", ex -> {
            // Odd hits get 503 and even hits get 200, so each call fails once and then succeeds on
            // its single retry.
            ex.sendResponseHeaders(hits.incrementAndGet() % 2 == 1 ? 503 : 200, -1);
            ex.close();
        });
        http.start();
        try {
            OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new RetryInterceptor(1)).build();
            Request request = new Request.Builder().url("http://127.0.0.1:" + http.getAddress().getPort() + "/x").build();
            // Call 1 uses hits 1 and 2 and call 2 uses hits 3 and 4. Both return 200 only if the
            // limit of 1 starts again for each request.
            for (int i = 0; i < 2; i++) {
                try (Response r = client.newCall(request).execute()) {
                    assertEquals(200, r.code());
                }
            }
        } finally {
            http.stop(0);
        }
    }
}
