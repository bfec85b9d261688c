/*
 * Sends real HTTP requests through the "fm.request" handler to a local TestServer on port 8080,
 * started fresh for each test and closed after it. Each send attaches a listener, issues the
 * request and blocks until that listener records a RequestStatus. The server's records of each
 * received request are then checked. They cover the method, query, content type and body, which
 * show how parameters, raw bodies and files are encoded.
 */
package com.galrevan.android.framework.request;

import static org.junit.Assert.*;

import android.os.Looper;

import com.galrevan.android.framework.Commander;
import com.galrevan.android.framework.request.RequestCallback.RequestStatus;

import gov.jalbera.nhsag2020.TestServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class RequestHandlerTest {
    private TestServer server;
    private RequestStatus status;
    private RequestHandler handler;

    @Before
    public void start() throws Exception {
        server = new TestServer();
    }

    @After
    public void stop() {
        server.close();
    }

    /**
     * Clearing status first makes waitFor wait for this request's report rather than a value left
     * from an earlier send.
     */
    private RequestStatus send(RequestObject request) {
        status = null;
        handler = (RequestHandler) Commander.instance().handlerWithName("fm.request");
        handler.addListener(new RequestCallback() {
            public void detectRequestStatus(RequestHandler h, RequestStatus s) {
                // Reports must be delivered on the main looper.
                assertSame(Looper.getMainLooper(), Looper.myLooper());
                status = s;
            }
        });
        handler.request(request);
        TestServer.waitFor(() -> status != null);
        return status;
    }

    private RequestObject request(String url, RequestObject.METHOD method) {
        RequestObject request = new RequestObject();
        request.setUrl(url);
        request.setMethod(method);
        return request;
    }

    @Test
    public void getSendsTheQueryAndReadsTheReplyAsUtf8() {
        // The reply is non-ASCII, so the getReceiveString check fails on any decoding other than
        // UTF-8.
        server.replies.put("/x", "你好");
        RequestObject request = request("http://127.0.0.1:8080/x?a=1", RequestObject.METHOD.GET);
        // The parameter is appended to the query already in the URL, with the space encoded as
        // "+", giving a=1&b=c+d.
        request.addParameter("b", "c d");
        assertEquals(RequestStatus.Finish, send(request));
        assertEquals("你好", handler.getReceiveString());
        assertEquals("GET", server.received.get("/x").method);
        assertEquals("a=1&b=c+d", server.received.get("/x").query);
    }

    @Test
    public void postSendsFormFieldsOrTheRawBody() {
        RequestObject request = request("http://127.0.0.1:8080/form", RequestObject.METHOD.POST);
        request.addParameter("name", "王");
        assertEquals(RequestStatus.Finish, send(request));
        TestServer.Request received = server.received.get("/form");
        assertEquals("POST", received.method);
        assertEquals("application/x-www-form-urlencoded", received.contentType);
        assertEquals("王", received.form().get("name"));

        // After a body is added, the same request object posts that raw text in place of its form
        // fields.
        request.addBody("{\"raw\":\"王\"}");
        send(request);
        assertEquals("{\"raw\":\"王\"}", server.received.get("/form").body);
    }

    @Test
    public void filesMakeAMultipartPostWithTheFieldsAfterThem() {
        // Although built as a GET, a file parameter turns the request into a multipart POST and
        // rewrites its own method to POST.
        RequestObject request = request("http://127.0.0.1:8080/upload", RequestObject.METHOD.GET);
        request.addParameter("file", "a.txt", new ByteArrayInputStream("content".getBytes(StandardCharsets.UTF_8)));
        request.addParameter("k", "v");
        assertEquals(RequestStatus.Finish, send(request));
        TestServer.Request received = server.received.get("/upload");
        assertEquals("POST", received.method);
        assertEquals(RequestObject.METHOD.POST, request.getMethod());
        assertTrue(received.contentType.startsWith("multipart/form-data; boundary="));
        String body = received.body;
        assertTrue(body.contains("name=\"file\";filename=\"a.txt\"\r\nContent-Type: application/octet-stream\r\n\r\ncontent"));
        // Plain fields are written after the file part, and the body ends with the closing
        // boundary marker "--\r\n".
        assertTrue(body.indexOf("name=\"k\"\r\n\r\nv") > body.indexOf("content"));
        assertTrue(body.endsWith("--\r\n"));
    }

    @Test
    public void failuresAreReported() throws Exception {
        // Port 0 picks a free port; closing the socket leaves nothing listening there, so a GET to
        // it reports NoNetworkConnection.
        java.net.ServerSocket socket = new java.net.ServerSocket(0);
        String closed = "http://127.0.0.1:" + socket.getLocalPort() + "/x";
        socket.close();
        assertEquals(RequestStatus.NoNetworkConnection, send(request(closed, RequestObject.METHOD.GET)));
        // A POST connects while it is rendered, so a refused connection there is a failure.
        assertEquals(RequestStatus.Fail, send(request(closed, RequestObject.METHOD.POST)));
    }

    @Test
    public void aServerErrorIsAFailure() {
        // A 500 answer is reported as Fail, not Finish.
        server.status = 500;
        assertEquals(RequestStatus.Fail, send(request("http://127.0.0.1:8080/x", RequestObject.METHOD.GET)));
    }
}
