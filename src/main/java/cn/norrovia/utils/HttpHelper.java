/*
 * Sends one request per call on a new thread named HttpHelper. send opens the connection, writes
 * headers and any body, requires a 2xx status and reads the whole answer as UTF-8, and execute
 * parses that text as JSON. Any exception from sending or parsing reaches onError as its
 * toString(); otherwise onResult gets the parsed value.
 */
package cn.norrovia.utils;

import com.eclipsesource.json.Json;
import com.eclipsesource.json.JsonValue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;

/**
 * HTTP requests with JSON answers, each on a worker thread; the callback is called on that thread.
 */
public class HttpHelper {
    private static final int TIMEOUT_MS = 10000;

    public enum Method {GET, POST}

    public static class Request {
        final String url;
        final Map<String, String> headers;
        final byte[] body;
        final Method method;

        public Request(String url) {
            // A plain GET: no headers and no body.
            this(url, Collections.<String, String>emptyMap(), null, Method.GET);
        }

        public Request(String url, Map<String, String> headers, byte[] body, Method method) {
            this.url = url;
            this.headers = headers;
            this.body = body;
            this.method = method;
        }
    }

    public interface Callback {
        void onError(String msg);

        interface JsonCallback extends Callback {
            void onResult(JsonValue result);
        }
    }

    public static void execute(final Request request, final Callback.JsonCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                JsonValue result;
                try {
                    result = Json.parse(send(request));
                } catch (Exception e) {
                    callback.onError(e.toString());
                    return;
                }
                // Called outside the try, so an exception thrown by onResult is not turned into an
                // onError call.
                callback.onResult(result);
            }
        }, "HttpHelper").start();
    }

    private static String send(Request request) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(request.url).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod(request.method.name());
            // Headers must be set before getOutputStream or getResponseCode, either of which
            // connects.
            for (Map.Entry<String, String> header : request.headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            // Only a non-null body is written; a POST without one sends no body.
            if (request.body != null) {
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(request.body);
                }
            }
            int status = connection.getResponseCode();
            // Integer division keeps the hundreds digit: 204/100 is 2 and passes, 404/100 is 4 and
            // throws HTTP 404.
            if (status / 100 != 2) {
                throw new Exception("HTTP " + status);
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                byte[] chunk = new byte[4096];
                for (int n; (n = in.read(chunk)) > 0; ) {
                    buffer.write(chunk, 0, n);
                }
                // Decoded as UTF-8 whatever charset the server names.
                return new String(buffer.toByteArray(), StandardCharsets.UTF_8);
            }
        } finally {
            // Runs on success and on every exception, after the streams are closed.
            connection.disconnect();
        }
    }
}
