/*
 * Sends form-encoded GET and POST requests. get and post encode the params, execute runs on a
 * cached thread pool, resolve picks the final URL, request performs the call, and Gson parses the
 * body into the given class. The outcome is posted to the main looper as onSuccess or onFailure.
 * Any exception, including a non-200 status, a timeout or bad JSON, becomes onFailure with its
 * message.
 */
package app.core;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 网络请求: 后台线程发送表单, Gson 解析结果, 主线程回调.
 * 系统属性 mpg.server 设置时, 每个请求都发往该地址 (保留 URL 的路径).
 */
public final class HttpClient {

    private static final ExecutorService executor = Executors.newCachedThreadPool();
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static final Gson gson = new Gson();

    private HttpClient() {
    }

    public static <T> void get(String url, Map<String, String> params, Callback<T> callback, Class<T> clazz) {
        String query = encode(params);
        // Example: url ending in "?x=1" with params {b=2} gets "&b=2"; without '?' it gets "?b=2";
        // an empty query leaves the url unchanged.
        String full = query.isEmpty() ? url : url + (url.contains("?") ? "&" : "?") + query;
        execute("GET", full, null, callback, clazz);
    }

    public static <T> void post(String url, Map<String, String> params, Callback<T> callback, Class<T> clazz) {
        // The body is never null here, even for empty params, so POST always writes a body with
        // the form content type.
        execute("POST", url, encode(params), callback, clazz);
    }

    static String resolve(String url) {
        String server = System.getProperty("mpg.server");
        if (server == null || server.isEmpty()) {
            return url;
        }
        Uri uri = Uri.parse(url);
        String path = uri.getEncodedPath() == null ? "" : uri.getEncodedPath();
        String query = uri.getEncodedQuery() == null ? "" : "?" + uri.getEncodedQuery();
        // A trailing slash on the server is dropped, then the original path and "?query" are
        // appended; the original scheme, host and port are discarded.
        return (server.endsWith("/") ? server.substring(0, server.length() - 1) : server) + path + query;
    }

    private static String encode(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Entries with null values are left out entirely; keys and values are URL-encoded
                // as UTF-8, in the map's iteration order.
                if (entry.getValue() == null) {
                    continue;
                }
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(entry.getKey(), StandardCharsets.UTF_8))
                        .append('=').append(URLEncoder.encode(entry.getValue(), StandardCharsets.UTF_8));
            }
        }
        return sb.toString();
    }

    private static <T> void execute(final String method, final String url, final String body,
                                    final Callback<T> callback, final Class<T> clazz) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                T result;
                try {
                    // resolve runs here at send time, so the mpg.server property is read when the
                    // worker runs, not when get or post was called.
                    result = gson.fromJson(request(method, resolve(url), body), clazz);
                } catch (final Throwable e) {
                    Logger.log("HttpClient", method, url, e);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                // A null exception message becomes the string "null" through
                                // String.valueOf.
                                callback.onFailure(String.valueOf(e.getMessage()));
                            }
                        }
                    });
                    return;
                }
                final T data = result;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A null callback is allowed: the request still runs and the result is
                        // dropped; an empty body parses to null and reaches onSuccess as null.
                        if (callback != null) {
                            callback.onSuccess(data);
                        }
                    }
                });
            }
        });
    }

    private static String request(String method, String url, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod(method);
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = connection.getResponseCode();
            // Any status other than 200, including other 2xx codes, is turned into an exception
            // and so into onFailure.
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IllegalStateException("http " + code);
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                byte[] bytes = new byte[4096];
                int n;
                // read returns -1 at end of stream, which ends the loop.
                while ((n = in.read(bytes)) > 0) {
                    buffer.write(bytes, 0, n);
                }
                return buffer.toString("UTF-8");
            }
        } finally {
            connection.disconnect();
        }
    }
}
