package com.xl.thunder.common.net.request.json;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;

/**
 * A POST whose body and answer are JSON objects.
 */
public class JsonPostRequest extends JsonObjectRequest {
    public JsonPostRequest(String url, JSONObject body, Response.Listener<JSONObject> listener,
                           Response.ErrorListener errorListener) {
        super(Request.Method.POST, url, body, listener, errorListener);
    }

    public JsonPostRequest(String url, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        this(url, null, listener, errorListener);
    }
}
