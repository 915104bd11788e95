package com.xl.thunder.common.network.api;

import com.android.volley.Request;
import com.xl.thunder.common.net.volley.RequestManager;

/**
 * Sends requests through the shared queue, each tagged with this API's tag so that they can be
 * cancelled together.
 */
public class BaseApi {
    protected final String tag;

    public BaseApi(String tag) {
        this.tag = tag;
    }

    protected void request(Request<?> request) {
        request.setTag(tag);
        RequestManager.getRequestQueue().add(request);
    }
}
