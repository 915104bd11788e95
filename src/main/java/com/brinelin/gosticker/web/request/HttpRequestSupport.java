/*
 * Holds the shared request-builder model and a Volley-based implementation for script-issued HTTP
 * calls. A caller fills in a RequestBuilder subclass and either calls execute directly or hands it
 * to enqueue, which runs it on a background executor. Results come back through ResponseCallback,
 * and downloads come back through DownloadCallback. CacheDirectory picks a "JsHttp" folder and
 * removes files older than five minutes after downloads.
 */
package com.brinelin.gosticker.web.request;

import android.os.Environment;
import android.os.SystemClock;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.xl.thunder.common.AppContext;
import com.xl.thunder.common.codec.StringDecoder;
import com.xl.thunder.common.net.volley.RequestManager;
import com.xl.thunder.common.network.http.request.BodyRequest;
import com.xl.thunder.common.thread.AsyncExecutor;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

final class HttpRequestSupport {
    /**
     * A single queue taken once from RequestManager and used by every JsHttpRequest.
     */
    static RequestQueue requestQueue = RequestManager.getRequestQueue();

    final void enqueue(final RequestBuilder builder) {
        AsyncExecutor.execute(new Runnable() {
            @Override
            public final void run() {
                builder.execute();
            }
        });
    }

    static final class JsHttpRequest extends RequestBuilder {
        JsHttpRequest(String url) {
            mUrl = url;
        }

        @Override
        public final void execute() {
            final RequestQueue queue = requestQueue;
            // mTimeout defaults to 30000, so the 2500 ms fallback applies only when a caller sets
            // the timeout to zero or less.
            int timeout = mTimeout > 0 ? mTimeout : 2500;
            String method = mMethod;
            // Any method other than POST, including null or values such as "PUT", ends up as a
            // GET.
            int httpMethod = Request.Method.GET;
            if ("POST".equalsIgnoreCase(method)) {
                httpMethod = Request.Method.POST;
            } else if ("GET".equalsIgnoreCase(method)) {
                httpMethod = Request.Method.GET;
            }
            final BodyRequest<String> request = new BodyRequest<String>(
                    httpMethod, mUrl, mBodyContent, new Response.Listener<String>() {
                @Override
                public final void onResponse(String response) {
                    if (responseCallback != null) {
                        // The status is always reported as 200 here, whatever 2xx code the server
                        // actually returned.
                        responseCallback.onResponse(0, 200, response);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public final void onErrorResponse(VolleyError error) {
                    // The status stays -1 when the error carries no network response, such as a
                    // timeout or connection failure.
                    int responseCode = -1;
                    if (error != null && error.networkResponse != null) {
                        responseCode = error.networkResponse.statusCode;
                    }
                    if (responseCallback != null) {
                        responseCallback.onResponse(-1, responseCode, null);
                    }
                }
            }) {
                @Override
                public final Map<String, String> getHeaders() throws AuthFailureError {
                    // The builder's headers are copied after the base ones, so on a shared key the
                    // builder's value wins.
                    Map<String, String> headers = super.getHeaders();
                    headers.putAll(mHeaders);
                    return headers;
                }

                @Override
                public final Response<String> parseNetworkResponse(NetworkResponse response) {
                    // StringDecoder is tried first; if it returns null, the charset from the
                    // response headers is used, and if Java rejects that charset, the platform
                    // default is used.
                    String str = StringDecoder.decode(response.data, response.data.length);
                    if (str == null)
                        try {
                            str = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
                        } catch (UnsupportedEncodingException e) {
                            str = new String(response.data);
                        }

                    return Response.success(str, HttpHeaderParser.parseCacheHeaders(response));
                }
            };
            request.setShouldCache(false);
            // This allows one retry. Under Volley's DefaultRetryPolicy the retry's timeout grows
            // by the multiplier, so a 30000 ms timeout becomes 60000 ms on the second attempt.
            request.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(timeout, 1, 1f));
            queue.add(request);
        }
    }

    static final class CacheDirectory {

        private static long lastCleanupTime;

        /**
         * The external cache is used when external storage is mounted or built in, and the
         * internal cache is used when it is missing. Either way the result is the "JsHttp"
         * subfolder, which may not exist yet.
         */
        static File getCacheDirectory() {
            File cacheDir = null;
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                    || !Environment.isExternalStorageRemovable()) {
                cacheDir = AppContext.Holder.instance.app.getExternalCacheDir();
            }
            if (cacheDir == null) {
                cacheDir = AppContext.Holder.instance.app.getCacheDir();
            }
            return new File(cacheDir, "JsHttp");
        }

        static void scheduleCleanup() {
            AsyncExecutor.execute(new Runnable() {

                @Override
                public void run() {
                    // The throttle compares elapsedRealtime against lastCleanupTime. A stored
                    // value of 0 disables the check, so deletion then runs.
                    if (lastCleanupTime > 0 && (SystemClock.elapsedRealtime() - lastCleanupTime) < 30000) {
                        return;
                    }
                    deleteStaleFiles();
                }
            });
        }

        /**
         * The method is synchronized so that overlapping cleanup tasks run one at a time. Only
         * regular files directly inside the folder are removed, and subfolders are left alone.
         */
        private static synchronized void deleteStaleFiles() {
            File cacheDir = getCacheDirectory();
            if (cacheDir.exists()) {
                File[] files = cacheDir.listFiles();
                // listFiles returns null on an I/O error, and that case is treated like an empty
                // folder.
                if (files != null && files.length > 0) {
                    long currentTime = System.currentTimeMillis();
                    for (File file : files) {
                        // The age limit is 300000 ms by wall-clock modification time. For example,
                        // a file last modified six minutes ago is deleted.
                        if (file.isFile() && currentTime - file.lastModified() > 1000 * 60 * 5) {
                            file.delete();
                        }
                    }
                }
            }
        }
    }

    static File getCacheDirectory() {
        return CacheDirectory.getCacheDirectory();
    }

    /**
     * Mutable request description filled by callers before execute. None of its fields are
     * synchronized, so it should be fully configured before execution begins.
     */
    abstract static class RequestBuilder {

        String mUrl;
        String mMethod;
        HashMap<String, String> mHeaders = new HashMap<>();

        String mContentEncoding;
        int mTimeout = 30000;
        String mBodyContent;

        ResponseCallback responseCallback;
        DownloadCallback downloadCallback;
        /**
         * This is the target file path used by OkHttpRequest when a downloadCallback is set. It is
         * also echoed back to that callback.
         */
        String downloadPath;

        public abstract void execute();

        public final boolean hasHeader(String headerName) {
            return mHeaders.containsKey(headerName);
        }

        public final RequestBuilder putHeaders(Map<String, String> headers) {
            // Unlike putHeader, this method copies entries without filtering empty names or
            // values. Existing keys are overwritten.
            mHeaders.putAll(headers);
            return this;
        }

        public final RequestBuilder putHeader(String headerName, String headerValue) {
            // Empty or null names and values are ignored silently, and the builder is still
            // returned for chaining.
            if (TextUtils.isEmpty(headerValue) || TextUtils.isEmpty(headerName)) {
                return this;
            }
            mHeaders.put(headerName, headerValue);
            return this;
        }

        @Override
        public String toString() {
            return "RequestBuilder{" +
                    "mUrl='" + mUrl + '\'' +
                    ", mMethod='" + mMethod + '\'' +
                    ", mHeaders=" + mHeaders +
                    ", mContentEncoding='" + mContentEncoding + '\'' +
                    ", mTimeout=" + mTimeout +
                    ", mBodyContent='" + mBodyContent + '\'' +
                    '}';
        }
    }

    public interface ResponseCallback {

        /**
         * result is 0 on success and -1 on failure. status is the HTTP code, or -1 (Volley) or 0
         * (OkHttp) when no response arrived.
         */
        void onResponse(int result, int status, String responseText);
    }

    public interface DownloadCallback {
        void onDownloaded(int result, int status, String key);
    }
}
