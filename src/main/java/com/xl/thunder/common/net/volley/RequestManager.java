package com.xl.thunder.common.net.volley;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.xl.thunder.common.AppContext;

import java.io.File;

import okhttp3.OkHttpClient;

/**
 * The app's one Volley queue and one OkHttp client, made on first use.
 */
public final class RequestManager {
    private static RequestQueue requestQueue;
    private static OkHttpClient okHttpClient;

    private RequestManager() {}

    public static synchronized RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            File cacheDir = new File(AppContext.Holder.instance.app.getCacheDir(), "volley");
            requestQueue = new RequestQueue(new DiskBasedCache(cacheDir), new BasicNetwork(new HurlStack()));
            requestQueue.start();
        }
        return requestQueue;
    }

    public static synchronized OkHttpClient getOkHttpClient() {
        if (okHttpClient == null) {
            okHttpClient = new OkHttpClient();
        }
        return okHttpClient;
    }
}
