package gov.jalbera.nhsag2020;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * A local HTTP server for the tests on the app's API address: a reply per path, and what each
 * path last received. Also the tests' helpers for the main looper, dialogs and fragments.
 */
public class TestServer implements AutoCloseable {
    public static class Request {
        public String method, query, contentType, body;

        /**
         * Keys are taken raw and values are URL-decoded, and pairs without '=' are skipped. For
         * example, "a=1&b=x%20y&c" gives a=1 and b="x y", and an empty body gives an empty map.
         */
        public Map<String, String> form() {
            Map<String, String> form = new HashMap<>();
            for (String pair : body.split("&"))
                if (pair.contains("="))
                    form.put(pair.substring(0, pair.indexOf('=')), URLDecoder.decode(pair.substring(pair.indexOf('=') + 1), StandardCharsets.UTF_8));
            return form;
        }
    }

    public final Map<String, String> replies = new ConcurrentHashMap<>();
    /**
     * Holds only the latest request for each path.
     */
    public final Map<String, Request> received = new ConcurrentHashMap<>();
    /**
     * Applies to every path, not per reply.
     */
    public volatile int status = 200;
    public volatile long delayMs = 0;
    private final HttpServer server;

    public TestServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8080), 0);
        server.createContext("/", exchange -> {
            Request request = new Request();
            request.method = exchange.getRequestMethod();
            request.query = exchange.getRequestURI().getRawQuery();
            request.contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            request.body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String path = exchange.getRequestURI().getPath();
            received.put(path, request);
            // Sleeps on the server thread, which delays the answer while the app waits for it.
            try { Thread.sleep(delayMs); } catch (InterruptedException e) { }
            // A path with no stored reply gets "{}".
            byte[] reply = replies.getOrDefault(path, "{}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, reply.length);
            try (OutputStream out = exchange.getResponseBody()) { out.write(reply); }
        });
        server.start();
    }

    /** A reply as the backend gives it. */
    public void reply(String api, int code, String reason, String data) {
        // data is inserted as raw JSON and reason is inserted unescaped. For example,
        // reply("place", 200, "", "[...]") stores {"code": 200, "reason": "", "data": [...]} under
        // /api/place.
        replies.put("/api/" + api, String.format("{\"code\": %d, \"reason\": \"%s\", \"data\": %s}", code, reason, data));
    }

    public Map<String, String> form(String api) {
        // Throws NullPointerException if nothing has been received on that path yet.
        return received.get("/api/" + api).form();
    }

    @Override
    public void close() {
        server.stop(0);
    }

    /** Runs the main looper until the condition holds, for up to ten seconds. */
    public static void waitFor(BooleanSupplier condition) {
        // The deadline is wall-clock time while the loop idles the looper. The condition is first
        // checked right after one idle, then every 10 ms.
        long end = System.currentTimeMillis() + 10000;
        shadowOf(Looper.getMainLooper()).idle();
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("condition not met in time");
            try { Thread.sleep(10); } catch (InterruptedException e) { }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Waits until no progress dialog shows. */
    public static void settle() {
        waitFor(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            // A null latest dialog, or one that is not a ProgressDialog, counts as settled.
            return !(dialog instanceof ProgressDialog) || !dialog.isShowing();
        });
    }

    /** The visible fragment of a fragment activity. */
    public static Fragment top(FragmentActivity activity) {
        // Idling first commits pending fragment transactions. The first visible fragment in
        // manager order wins, and null is returned if none is visible.
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments())
            if (fragment.isVisible())
                return fragment;
        return null;
    }

    public static String message() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** Presses a button of the latest alert dialog. */
    public static void press(int which) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static Intent started() {
        // Pops the next recorded Activity intent, or null when none is left, so each call consumes
        // one.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
