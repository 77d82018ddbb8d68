/*
 * Runs each send on a shared cached thread pool and posts the body or the failure to the listener
 * on the main looper. fetch opens the connection, writes an optional JSON body, and treats any
 * status of 300 or more as a failure. Otherwise it reads the body as UTF-8. cancel sets a flag
 * that is checked just before delivery, so the network call still finishes but its result is
 * dropped; a new send clears that flag.
 */
package uk.co.teldera.isubway.comms;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One HTTP request, made off the main thread; its result reaches the listener on the main thread.
 */
public class HttpRequest {
    public interface Listener {
        void onRequestFailed(HttpRequest request, Exception e);

        void onRequestSuccess(HttpRequest request, String result);
    }

    /**
     * Shared by all requests: threads are made as needed and reused when idle.
     */
    static final ExecutorService executor = Executors.newCachedThreadPool();
    public final Listener listener;
    public String requestType;
    /**
     * Volatile, since it can be written from one thread and read on the main thread when a result
     * is delivered.
     */
    public volatile boolean cancelled;

    public HttpRequest(Listener listener) {
        this.listener = listener;
    }

    /** Sends the request; a body, if any, is sent as JSON. */
    public void send(String method, String url, String body) {
        // Clearing the flag lets a request object that was cancelled earlier be sent again.
        cancelled = false;
        // Results are posted to the main looper, so the listener runs on the UI thread.
        Handler main = new Handler(Looper.getMainLooper());
        executor.execute(() -> {
            try {
                String result = fetch(method, url, body);
                main.post(() -> {
                    // Checked at delivery on the main thread, so a cancel made on the main thread
                    // before this runs always drops the result.
                    if (!cancelled && listener != null) {
                        listener.onRequestSuccess(this, result);
                    }
                });
            } catch (IOException e) {
                main.post(() -> {
                    if (!cancelled && listener != null) {
                        listener.onRequestFailed(this, e);
                    }
                });
            }
        });
    }

    static String fetch(String method, String url, String body) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod(method);
        // Connecting is allowed 5 s and each read 10 s; a timeout throws an IOException, which
        // reaches the listener as a failure.
        c.setConnectTimeout(5000);
        c.setReadTimeout(10000);
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        int code = c.getResponseCode();
        // A status of 300 or more, for example 404 or 500, becomes a failure naming the code and
        // the URL, and the body is not read.
        if (code >= 300) {
            c.disconnect();
            throw new IOException("HTTP " + code + " for " + url);
        }
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            // The whole body is buffered in memory before it is decoded.
            in.transferTo(buf);
            return buf.toString(StandardCharsets.UTF_8.name());
        }
    }

    /** A response that arrives after this is dropped. */
    public void cancel() {
        // Only delivery is stopped; the request already running is not interrupted.
        cancelled = true;
    }
}
