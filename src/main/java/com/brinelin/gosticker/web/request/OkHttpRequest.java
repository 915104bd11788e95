/*
 * Runs a RequestBuilder over OkHttp instead of Volley, with per-request timeouts. A response is
 * read once: when a download is requested, the body is first saved to downloadPath and the cache
 * cleanup is scheduled. The text callback runs afterwards. Any failure to build or send the
 * request reports -1 to both callbacks through onFailure.
 */
package com.brinelin.gosticker.web.request;

import android.text.TextUtils;

import com.xl.thunder.common.net.volley.RequestManager;
import com.xl.thunder.common.util.FileUtils;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Callback;
import okhttp3.Call;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

final class OkHttpRequest extends HttpRequestSupport.RequestBuilder {
    static HttpRequestSupport.RequestBuilder create(String url) {
        OkHttpRequest request = new OkHttpRequest(url);
        // GET is the default method; callers may change mMethod before execute.
        request.mMethod = "GET";
        return request;
    }

    private OkHttpRequest(String url) {
        mUrl = url;
    }

    @Override
    public final void execute() {
        RequestBody body = null;
        if (!TextUtils.isEmpty(mBodyContent)) {
            byte[] buf = mBodyContent.getBytes(java.nio.charset.StandardCharsets.UTF_8);
            // A null media type means OkHttp sends the body without a Content-Type unless the
            // caller adds one through the headers.
            body = RequestBody.create(null, buf);
        }
        Request.Builder builder = null;
        // OkHttp rejects a GET that has a body, a POST that has none, a malformed URL and a null
        // method. All of these land in the catch and lead to onFailure.
        try {
            builder = new Request.Builder()
                    .url(mUrl)
                    .method(mMethod.toUpperCase(), body);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (builder == null) {
            onFailure();
            return;
        }
        for (String key : mHeaders.keySet()) {
            String value = mHeaders.get(key);
            // addHeader appends instead of replacing, so these are added to whatever OkHttp sets
            // itself.
            builder.addHeader(key, value);
        }
        Request request = builder.build();

        // newBuilder keeps the shared client's settings but applies mTimeout (30000 ms by default)
        // to both connecting and reading.
        Call call = RequestManager.getOkHttpClient().newBuilder()
                        .readTimeout(mTimeout, TimeUnit.MILLISECONDS)
                        .connectTimeout(mTimeout, TimeUnit.MILLISECONDS)
                        .build().newCall(request);
        call.enqueue(new Callback() {
            @Override
            public final void onFailure(Call call, IOException e) {
                OkHttpRequest.this.onFailure();
            }

            @Override
            public final void onResponse(Call call, Response response) throws IOException {
                int code = response.code();
                int result = 0;
                // Only exactly 200 counts as success; for example, a 204 response still reports
                // result -1.
                if (code != 200) {
                    result = -1;
                }
                ResponseBody body = response.body();
                if (downloadCallback != null) {
                    // Saving happens only on a 200 with a body and a non-empty path. Otherwise the
                    // callback still receives the path, but nothing has been written to it.
                    if (body != null && !TextUtils.isEmpty(downloadPath) && response.code() == 200) {
                        final File f = new File(downloadPath);
                        if (!f.getParentFile().exists()) {
                            f.getParentFile().mkdirs();
                        }
                        // A file that could not be written is a failed download.
                        if (!FileUtils.saveStream(body.byteStream(), downloadPath)) {
                            result = -1;
                        }
                    }
                    downloadCallback.onDownloaded(result, response.code(), downloadPath);
                    HttpRequestSupport.CacheDirectory.scheduleCleanup();
                }
                if (responseCallback != null) {
                    responseCallback.onResponse(result, response.code(), body != null ? body.string() : "");
                }
                response.close();
            }
        });
    }

    /**
     * Reports status 0 to show that no HTTP response was received. The download callback still
     * receives the requested path.
     */
    final void onFailure() {
        if (responseCallback != null) {
            responseCallback.onResponse(-1, 0, "");
        }
        if (downloadCallback != null) {
            downloadCallback.onDownloaded(-1, 0, downloadPath);
        }
    }

}
