/*
 * Robolectric tests that run XrkService requests against an in-process HTTP server bound to a free
 * loopback port, with a new server for each test. Every request goes through run, which builds an
 * HttpRequest with a Recorder listener, submits it, and pumps the main looper until a callback
 * arrives or five seconds pass. The server routes by path to fixed bodies for the typed JSON,
 * echo, empty and error cases, and answers any other path with a hit counter. It also records the
 * last request's method, URI, body and app-name header. The tests cover callback order, JSON
 * parsing, error mapping, the token-expiry event and response caching.
 */
package com.alveza.data.core.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.alveza.data.core.http.request.HttpRequest;
import com.alveza.data.core.http.request.XrkRequest;
import com.alveza.data.core.http.response.HttpError;
import com.alveza.data.core.http.response.HttpMethod;
import com.alveza.morning.controller.listener.HttpBaseListener;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class XrkServiceTest {

    /**
     * Target type for the /typed JSON body; its fields match the keys "name" and "count".
     */
    public static class Greeting {
        String name;
        int count;
    }

    /**
     * Records callback names in arrival order, along with what each callback received.
     */
    static class Recorder extends HttpBaseListener {
        final List<String> calls = new ArrayList<>();
        Map<String, String> headers;
        Object data;
        HttpError error;

        /**
         * run asserts that this equals the id addService returns.
         */
        int taskId() {
            return mTaskId;
        }

        @Override
        public void header(Map<String, String> responseHeaders) {
            // Calls the base implementation so its own header handling still runs.
            super.header(responseHeaders);
            calls.add("header");
            headers = responseHeaders;
        }

        @Override
        public void success(Object data) {
            calls.add("success");
            this.data = data;
        }

        @Override
        public void fail(HttpError httpError) {
            calls.add("fail");
            error = httpError;
        }
    }

    /**
     * Captures the status code of a TokenPastDueEvent; the field is volatile because the event may
     * be posted from a thread other than the test's.
     */
    public static class TokenSubscriber {
        volatile int statusCode;

        public void onEvent(XrkRequest.TokenPastDueEvent event) {
            statusCode = event.statusCode;
        }
    }

    private HttpServer server;
    private String base;
    private XrkService service;
    /**
     * Counts requests to fallback paths, so a cached answer does not increase it.
     */
    private final AtomicInteger hits = new AtomicInteger();
    /**
     * Holds "METHOD URI BODY APP-NAME" for the last request; volatile because the server thread
     * writes it.
     */
    private volatile String lastRequest;

    @Before
    public void setUp() throws IOException {
        // Port 0 lets the system pick a free port.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                String path = ex.getRequestURI().getPath();
                String body = read(ex.getRequestBody());
                // For a GET with an empty body this produces two spaces between the URI and the
                // header value.
                lastRequest = ex.getRequestMethod() + " " + ex.getRequestURI() + " " + body + " "
                        + ex.getRequestHeaders().getFirst("X-APP-NAME");
                if (path.equals("/typed")) {
                    ex.getResponseHeaders().add("X-ACCESS-TOKEN", "tok");
                    respond(ex, 200, "{\"name\":\"morning\",\"count\":3}");
                } else if (path.equals("/echo")) {
                    respond(ex, 200, ex.getRequestMethod() + ":" + body);
                } else if (path.equals("/empty")) {
                    respond(ex, 200, "");
                } else if (path.equals("/review")) {
                    respond(ex, 400, "{\"code\":194,\"message\":\"审核中\"}");
                } else if (path.equals("/forbidden")) {
                    respond(ex, 403, "<html>no</html>");
                } else if (path.equals("/auth")) {
                    respond(ex, 401, "{\"code\":401,\"message\":\"token expired\"}");
                } else {
                    // Each fallback request returns the incremented count, so a stale number
                    // reveals a cached response.
                    respond(ex, 200, String.valueOf(hits.incrementAndGet()));
                }
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        service = XrkService.createInstance(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        // Reads until the stream reports no more bytes.
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toString("UTF-8");
    }

    private static void respond(HttpExchange ex, int status, String body) throws IOException {
        byte[] bytes = body.getBytes("UTF-8");
        // A length of -1 tells HttpServer that no response body follows.
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private Recorder run(String url, HttpMethod method, Class<?> type, boolean refresh, String... params)
            throws InterruptedException {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("X-APP-NAME", "morning");
        headers.put("X-ACCESS-TOKEN", null);
        Recorder recorder = new Recorder();
        HttpRequest request = new HttpRequest(url, method, headers, recorder);
        // Parameters are consumed in name/value pairs; a trailing odd entry is ignored.
        for (int i = 0; i + 1 < params.length; i += 2) {
            request.addParam(params[i], params[i + 1]);
        }
        request.setType(type);
        request.setRefresh(refresh);
        // Caching is on for every request with a 60-second lifetime; the refresh flag decides
        // whether the cache may answer.
        request.setShouldCache(true);
        request.setCacheTime(60000);
        int id = service.addService(request);
        assertEquals(id, recorder.taskId());
        long end = System.currentTimeMillis() + 5000;
        // Callbacks are delivered on the main looper, so it is idled repeatedly until any callback
        // is recorded or the deadline passes.
        while (recorder.calls.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("no result for " + url, !recorder.calls.isEmpty());
        return recorder;
    }

    @Test
    public void successDeliversHeaderThenParsedOrRawBody() throws Exception {
        Recorder typed = run(base + "/typed", HttpMethod.GET, Greeting.class, true, "q", "a b");
        // The space is form-encoded as '+', and the empty GET body leaves two spaces before the
        // header value.
        assertEquals("GET /typed?q=a+b  morning", lastRequest);
        assertEquals("[header, success]", typed.calls.toString());
        assertEquals("tok", typed.headers.get("X-ACCESS-TOKEN"));
        Greeting greeting = (Greeting) typed.data;
        assertEquals("morning", greeting.name);
        assertEquals(3, greeting.count);

        // The '&' inside a POST value is encoded as %26 in the form body.
        assertEquals("POST:k=v%26", run(base + "/echo", HttpMethod.POST, null, true, "k", "v&").data);
        assertEquals("POST:", run(base + "/echo", HttpMethod.POST, null, true).data);
    }

    @Test
    public void failCarriesServerCodeOrStatus() throws Exception {
        HttpError review = run(base + "/review", HttpMethod.POST, null, true).error;
        // A JSON error body supplies the code and message instead of the HTTP status.
        assertEquals(194, review.getCode());
        assertEquals("审核中", review.getMessage());

        HttpError forbidden = run(base + "/forbidden", HttpMethod.GET, null, true).error;
        assertEquals(403, forbidden.getCode());
        // A non-JSON error body falls back to the status code and its reason phrase.
        assertEquals("Forbidden", forbidden.getMessage());

        // An empty body for a typed request is reported as RESPONSE_NULL.
        assertEquals(HttpError.Error.RESPONSE_NULL.getCode(),
                run(base + "/empty", HttpMethod.GET, Greeting.class, true).error.getCode());

        // Opening and closing a socket leaves a port with no listener, so the connection fails
        // before any header callback.
        ServerSocket socket = new ServerSocket(0);
        int closedPort = socket.getLocalPort();
        socket.close();
        Recorder down = run("http://127.0.0.1:" + closedPort + "/x", HttpMethod.GET, null, true);
        assertEquals("[fail]", down.calls.toString());
        assertEquals(HttpError.Error.NETWORK_ERROR.getCode(), down.error.getCode());
    }

    @Test
    public void unauthorizedPostsTokenPastDueEvent() throws Exception {
        TokenSubscriber subscriber = new TokenSubscriber();
        EventBus.getDefault().register(subscriber);
        try {
            Recorder recorder = run(base + "/auth", HttpMethod.GET, null, true);
            assertEquals(401, recorder.error.getCode());
            // A 401 both fails the listener and posts TokenPastDueEvent with the same status.
            assertEquals(401, subscriber.statusCode);
        } finally {
            EventBus.getDefault().unregister(subscriber);
        }
    }

    @Test
    public void cachedBodyAnswersUnlessRefresh() throws Exception {
        // nanoTime makes the path unique, so no cached entry from another run can match.
        String url = base + "/count" + System.nanoTime();
        assertEquals("1", run(url, HttpMethod.GET, null, true, "p", "1").data);
        // Without refresh the cached body answers: the data is still "1", and no header callback
        // fires.
        Recorder cached = run(url, HttpMethod.GET, null, false, "p", "1");
        assertEquals("1", cached.data);
        assertNull(cached.headers);
        // With refresh the cache is bypassed and the server is hit again, so the total reaches 2
        // for three requests.
        assertEquals("2", run(url, HttpMethod.GET, null, true, "p", "1").data);
        assertEquals(2, hits.get());
    }
}
