package com.xl.thunder.common.network.http.request;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonRequest;

/**
 * A request that sends a string body; subclasses parse the answer.
 */
public abstract class BodyRequest<T> extends JsonRequest<T> {
    public BodyRequest(int method, String url, String body, Response.Listener<T> listener,
                       Response.ErrorListener errorListener) {
        super(method, url, body, listener, errorListener);
    }
}
