/*
 * Drives NRJCore's HTTP, storage, toast and loading-dialog jobs through Example.call, passing the
 * arguments as a JSON array, and reads back the last line of app.output as the callback JavaScript
 * would receive. A loopback HttpServer logs each request's method, URI, Content-Type and body into
 * requests, and answers every request with whatever reply holds. A test can therefore set reply
 * before a call, then check both the callback and what was sent. setUp builds a fresh server and
 * Example before each test, and tearDown stops the server.
 */
package com.raltalix;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.pelrizo.example.Example;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** NRJCore's jobs, called through the example as JavaScript calls them. */
@RunWith(RobolectricTestRunner.class)
public class NRJCoreTest {
    /**
     * The server's normal reply; a successful call is expected to hand this body on unchanged as
     * the callback's single argument.
     */
    private static final String OK = "{\"errno\":\"0\",\"data\":\"ok\"}";
    /**
     * Expected for every kind of server failure: an errno that isn't "0", a body that isn't JSON,
     * or no server listening at all.
     */
    private static final String SERVER_ERROR = "{\"errno\":\"60001\",\"errmsg\":\"服务器忙\"}";

    /**
     * Synchronized because the handler adds entries on the server's dispatcher thread while the
     * test thread reads the list.
     */
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Read by the handler on every request, so a test can change it between calls.
     */
    private String reply = OK;
    private HttpServer server;
    private Example app;

    @Before
    public void setUp() throws IOException {
        // Port 0 lets the system pick a free port, which url() reads back; a backlog of 0 means
        // the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Each entry reads "METHOD URI CONTENT-TYPE BODY"; a missing Content-Type prints as
            // "null", as in "GET /list?page=2 null ".
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
                    + exchange.getRequestHeaders().getFirst("Content-Type") + " "
                    + new String(exchange.getRequestBody().readAllBytes(), UTF_8));
            byte[] body = reply.getBytes(UTF_8);
            // The length is known in advance, so the response carries a fixed Content-Length.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // A new Example per test, so app.output holds only this test's lines, as
        // storageKeepsAValue needs.
        app = new Example();
    }

    @After
    public void tearDown() {
        // Stops at once without waiting for open exchanges, freeing the port.
        server.stop(0);
    }

    /**
     * Sends [uri, param] to "NRJCore.<method>" and returns the last output line; the tests rely on
     * the callback already being that line when app.call returns.
     */
    private String call(String method, String uri, String param) throws Exception {
        app.call("NRJCore." + method, Example.json(new Object[]{uri, param}));
        return app.output.get(app.output.size() - 1);
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /**
     * The expected output line, e.g. callback("GET", OK) gives "callback NRJCore.GET " followed by
     * a JSON array holding OK as a string.
     */
    private static String callback(String method, String body) {
        return "callback NRJCore." + method + " " + Example.json(new Object[]{body});
    }

    @Test
    public void getSendsTheParamAndReturnsTheBody() throws Exception {
        // The param is expected to become the query string, with no Content-Type and an empty
        // body.
        assertEquals(callback("GET", OK), call("GET", url("/list"), "page=2"));
        assertEquals(Arrays.asList("GET /list?page=2 null "), requests);
    }

    @Test
    public void postSendsJsonAndPostFromSendsAForm() throws Exception {
        // The same JSON param goes out unchanged as a UTF-8 JSON body for POST, but as the form
        // fields a=1&b=x for POST_FROM.
        assertEquals(callback("POST", OK), call("POST", url("/save"), "{\"a\":1,\"b\":\"x\"}"));
        assertEquals(callback("POST_FROM", OK), call("POST_FROM", url("/save"), "{\"a\":1,\"b\":\"x\"}"));
        assertEquals(Arrays.asList(
                "POST /save application/json; charset=utf-8 {\"a\":1,\"b\":\"x\"}",
                "POST /save application/x-www-form-urlencoded a=1&b=x"), requests);
    }

    @Test
    public void serverErrorsGive60001() throws Exception {
        // Well-formed JSON, but an errno that isn't "0".
        reply = "{\"errno\":\"500\"}";
        assertEquals(callback("GET", SERVER_ERROR), call("GET", url("/x"), ""));
        reply = "not json";
        assertEquals(callback("POST", SERVER_ERROR), call("POST", url("/x"), "{}"));
        // A param that isn't JSON, given to POST.
        assertEquals(callback("POST", SERVER_ERROR), call("POST", url("/x"), "a=1"));
        // Three calls but only two requests reach the server, so one call is expected to answer
        // 60001 without sending.
        assertEquals(2, requests.size());
        // With nothing listening on the port, the connection failure itself must give 60001.
        server.stop(0);
        assertEquals(callback("GET", SERVER_ERROR), call("GET", url("/x"), ""));
    }

    @Test
    public void noNetworkGives60000AndSendsNothing() throws Exception {
        ConnectivityManager manager = (ConnectivityManager) app.application.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means no connection, so the call is expected to answer 60000
        // before any request is made.
        shadowOf(manager).setActiveNetworkInfo(null);
        assertEquals(callback("POST", "{\"errno\":\"60000\",\"errmsg\":\"网络不通\"}"), call("POST", url("/x"), "{}"));
        assertTrue(requests.isEmpty());
    }

    @Test
    public void storageKeepsAValue() throws Exception {
        app.call("NRJCore.setStorage", "[\"k\",\"v\"]");
        app.call("NRJCore.getStorage", "[\"k\"]");
        // A key that was never set is expected to call back with [null], and setStorage calls back
        // with an empty array.
        app.call("NRJCore.getStorage", "[\"never\"]");
        assertEquals(Arrays.asList("call NRJCore.setStorage [\"k\",\"v\"]", "callback NRJCore.setStorage []",
                "call NRJCore.getStorage [\"k\"]", "callback NRJCore.getStorage [\"v\"]",
                "call NRJCore.getStorage [\"never\"]", "callback NRJCore.getStorage [null]"), app.output);
    }

    @Test
    public void toastAndLoadingDialog() throws Exception {
        app.call("NRJCore.toast", "[\"hi\"]");
        app.call("NRJCore.dialog", "[true]");
        // The dialog that dialog [true] just showed.
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The handler's looper is the main looper, so the dialog was built on the UI thread.
        assertSame(Looper.getMainLooper(), dialog.getWindow().getDecorView().getHandler().getLooper()); // the UI thread's window
        app.call("NRJCore.dialog", "[false]");
        assertEquals(Arrays.asList("call NRJCore.toast [\"hi\"]", "toast hi",
                "call NRJCore.dialog [true]", "dialog LoadingDialog showing",
                "call NRJCore.dialog [false]", "dialog LoadingDialog dismissed"), app.output);
        // Dialog.getContext wraps the context the dialog was built with, so the dialog belongs to
        // the activity, not the application.
        assertSame(app.activity, ((ContextWrapper) dialog.getContext()).getBaseContext());
    }
}
