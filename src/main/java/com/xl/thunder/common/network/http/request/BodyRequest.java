package com.xl.thunder.common.network.http.request;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * A request that sends a string body; subclasses parse the answer and may add headers to the map
 * that getHeaders returns.
 */
public abstract class BodyRequest<T> extends JsonRequest<T> {
    public BodyRequest(int method, String url, String body, Response.Listener<T> listener,
                       Response.ErrorListener errorListener) {
        super(method, url, body, listener, errorListener);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return new HashMap<>(super.getHeaders());
    }
}
