/*
 * Runs JsonRequest against a local JDK HttpServer and records which of three callbacks fired:
 * respond for a 2xx body parsed as the response type, error with the body parsed as the error
 * type, local when no answer came. send builds the request, then polls the main looper until a
 * callback sets called and got, so each test reads those fields right after send returns. The
 * server is stopped and RequestQueueContainer.reInit called after every test.
 */
package com.ralledor.maxis7567.filmjazab2.services.volley;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class JsonRequestTest {
    private HttpServer server;
    private String base;
    // Which callback ran ("respond", "error" or "local") and what it got.
    private String called;
    private Object got;

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system choose a free port; base is then built from the port actually
        // bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // /echo answers with the request body and its Content-Type as JSON, escaping double quotes
        // so the body fits inside a JSON string; the test bodies hold nothing else that needs
        // escaping.
        server.createContext("/echo", exchange -> reply(exchange, 200, "{\"body\":\""
                + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).replace("\"", "\\\"")
                + "\",\"type\":\"" + exchange.getRequestHeaders().getFirst("Content-Type") + "\"}"));
        server.createContext("/text", exchange -> reply(exchange, 200, "ثبت شد"));
        // A 422 status with a JSON message, which must reach the error callback parsed.
        server.createContext("/error", exchange -> reply(exchange, 422, "{\"message\":\"کد تخفیف نامعتبر است\"}"));
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @After
    public void stopServer() {
        server.stop(0);
        RequestQueueContainer.reInit();
    }

    @Test
    public void okBodyBecomesResponseType() throws Exception {
        JsonObject body = new JsonObject();
        body.addProperty("token", "abc");
        // The echo proves the body went out unchanged with Content-Type application/json;
        // charset=utf-8.
        send(JsonRequest.POST, "echo", body.toString(), JsonObject.class);
        assertEquals("respond", called);
        assertEquals("{\"token\":\"abc\"}", ((JsonObject) got).get("body").getAsString());
        assertEquals("application/json; charset=utf-8", ((JsonObject) got).get("type").getAsString());

        // A GET with a null body; the reply is plain text, delivered as-is because the response
        // type is String.
        send(JsonRequest.GET, "text", null, String.class);
        assertEquals("respond", called);
        assertEquals("ثبت شد", got);
    }

    @Test
    public void httpErrorGivesParsedBody() throws Exception {
        send(JsonRequest.POST, "error", "{}", JsonObject.class);
        assertEquals("error", called);
        assertEquals("کد تخفیف نامعتبر است", ((JsonObject) got).get("message").getAsString());
    }

    @Test
    public void noResponseGivesLocalError() throws Exception {
        int closedPort;
        // Binding port 0 and closing the socket at once leaves a port nobody listens on, so the
        // connection is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        base = "http://127.0.0.1:" + closedPort + "/";
        send(JsonRequest.GET, "echo", null, JsonObject.class);
        assertEquals("local", called);
        // Here got holds the local error object itself, not a parsed body.
        assertNotNull(got);
    }

    private <T> void send(int method, String path, String body, Class<T> type) throws InterruptedException {
        called = null;
        // Zero retries with a 5000 ms timeout makes a refused connection fail once; type is the
        // response type, JsonObject.class the error type.
        new JsonRequest<T, JsonObject>(null, RuntimeEnvironment.getApplication(), method,
                new RetryPolicy().setMaxRetries(0).setTimeoutMs(5000), base + path, body, new HashMap<>(),
                type, JsonObject.class,
                respond -> { called = "respond"; got = respond; },
                error -> { called = "error"; got = error.getRespond(); },
                error -> { called = "local"; got = error; });
        // At most 1000 rounds of 10 ms, about ten seconds, each idling the main looper so a
        // delivered callback can run; if none fires, called stays null and the caller's assertion
        // fails.
        for (int i = 0; i < 1000 && called == null; i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private static void reply(HttpExchange exchange, int code, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        // Every reply, /text included, is labelled as JSON.
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        // Passing the exact byte count sends a fixed-length body.
        exchange.sendResponseHeaders(code, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
