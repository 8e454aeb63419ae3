/*
 * Small HTTP client. get or post returns a builder that collects a URL and parameters, build
 * freezes them into a call with the parameters already form-encoded, and execute or executeUnionId
 * sends it. Each request runs on a shared cached thread pool, and its outcome, either a body or an
 * error message, is posted to the main looper before any callback runs. The typed path passes
 * bodies to Callback.onResponse and errors to onError(-1, message), while the string path passes
 * an empty string on failure.
 */
package com.belnemex.gamesdk.net.http;

import android.os.Handler;
import android.os.Looper;

import com.belnemex.gamesdk.log.Log;
import com.belnemex.gamesdk.net.service.BaseService;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 网络请求：请求在工作线程上执行(HttpURLConnection)，结果回到主线程
 */
public class ZtHttpUtils {

    private static ZtHttpUtils mInstance;
    private final ExecutorService mExecutor = Executors.newCachedThreadPool();
    /**
     * Uses the main looper, so callbacks run on the UI thread whichever thread created the client.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public static synchronized ZtHttpUtils getInstance() {
        if (mInstance == null) {
            mInstance = new ZtHttpUtils();
        }
        return mInstance;
    }

    public RequestBuilder get() {
        return new RequestBuilder(false);
    }

    /** 表单提交 */
    public RequestBuilder post() {
        return new RequestBuilder(true);
    }

    public RequestBuilder postBASE_URL() {
        return post().url(BaseService.BASE_URL);
    }

    /**
     * An inner class rather than a static one, so builders and calls share the enclosing client's
     * pool and handler.
     */
    public class RequestBuilder {
        private final boolean post;
        private String url;
        /**
         * Keeps insertion order in the encoded string; adding a key again replaces its value but
         * keeps its first position.
         */
        private final Map<String, String> params = new LinkedHashMap<>();

        RequestBuilder(boolean post) {
            this.post = post;
        }

        public RequestBuilder url(String url) {
            this.url = url;
            return this;
        }

        public RequestBuilder addParams(String key, String value) {
            // Null values become empty, so encode never receives a null.
            params.put(key, value == null ? "" : value);
            return this;
        }

        public RequestBuilder addDo(String action) {
            return addParams("do", action);
        }

        public RequestBuilder emptyParams() {
            params.clear();
            return this;
        }

        public RequestCall build() {
            // Parameters are encoded here, so later changes to the builder do not affect this
            // call.
            return new RequestCall(post, url, encode(params));
        }
    }

    public class RequestCall {
        private final boolean post;
        private final String url;
        private final String query;

        RequestCall(boolean post, String url, String query) {
            this.post = post;
            this.url = url;
            this.query = query;
        }

        public <T> void execute(final Callback<T> callback) {
            enqueue(new Outcome() {
                @Override
                public void deliver(String body, String error) {
                    // Transport failures skip onResponse and report -1 with the exception message.
                    if (body == null) {
                        callback.onError(-1, error);
                    } else {
                        callback.onResponse(body);
                    }
                }
            });
        }

        public void executeUnionId(final StringCallback callback) {
            enqueue(new Outcome() {
                @Override
                public void deliver(String body, String error) {
                    // To the callback, a failure and an empty reply look the same.
                    callback.onResult(body == null ? "" : body);
                }
            });
        }

        /** 在工作线程请求，结果(失败时body为null)回到主线程 */
        private void enqueue(final Outcome outcome) {
            mExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    String body = null;
                    String error = null;
                    try {
                        // Only IOException is caught; replies with a status other than 200 also
                        // arrive here, as the IOException send throws.
                        body = send();
                    } catch (IOException e) {
                        error = String.valueOf(e.getMessage());
                        Log.e("belnemex", "request failed: " + url + " " + error);
                    }
                    final String result = body;
                    final String message = error;
                    // Posted whether or not the request worked, so each call that gets this far
                    // delivers exactly one outcome.
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            outcome.deliver(result, message);
                        }
                    });
                }
            });
        }

        private String send() throws IOException {
            String target = post || query.isEmpty() ? url : url + (url.contains("?") ? "&" : "?") + query;
            HttpURLConnection connection = (HttpURLConnection) new URL(target).openConnection();
            // 15 seconds each for connecting and for reading; a timeout surfaces as an
            // IOException.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            try {
                if (post) {
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                    OutputStream out = connection.getOutputStream();
                    out.write(query.getBytes(StandardCharsets.UTF_8));
                    out.close();
                }
                // Any status other than 200, such as 404, becomes an IOException like HTTP 404 and
                // so reaches the callback as a failure.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    throw new IOException("HTTP " + connection.getResponseCode());
                }
                InputStream in = connection.getInputStream();
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                byte[] chunk = new byte[4096];
                int n;
                while ((n = in.read(chunk)) != -1) {
                    buffer.write(chunk, 0, n);
                }
                in.close();
                return new String(buffer.toByteArray(), StandardCharsets.UTF_8);
            } finally {
                connection.disconnect();
            }
        }
    }

    private interface Outcome {
        void deliver(String body, String error);
    }

    private static String encode(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                // URLEncoder form-encodes each part, so a space becomes + and a&b becomes a%26b.
                sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
        } catch (IOException e) {
            // Reachable only if UTF-8 were unsupported, which the Java platform rules out.
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }
}
