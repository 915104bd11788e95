/*
 * Posts a share's JSON to a server endpoint and turns the reply into a response with a link and
 * text for a callback. The request is built inside an AsyncExecutor task and added to a shared
 * Volley queue, so the callback runs later from the request's listeners. When info is null, the
 * callback instead runs at once inside the task. A null info, a null body and a network error all
 * pass null, so callers must check for null.
 */
package com.xl.share;

import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.xl.share.info.BaseShareInfo;
import com.xl.thunder.common.thread.AsyncExecutor;
import com.xl.thunder.common.net.request.json.JsonPostRequest;
import com.xl.thunder.common.net.volley.RequestManager;

import org.json.JSONObject;

/**
 * 与服务器交互，生成对应的url
 */
public final class ShareReporter {

    public static final class ShareReportResponse {

        /**
         * Stays -1 only when no reply was parsed; any parsed reply overwrites it.
         */
        int result = -1;
        String message;
        public String shareUrl; // url
        public String shareText;

        /**
         * Needs code 0 and a non-empty link. For example, ret 0 with no data object leaves
         * shareUrl null and fails.
         */
        public final boolean isSuccess() {
            return result == 0 && !TextUtils.isEmpty(shareUrl);
        }

        @Override
        public final String toString() {
            return "ShareReportResponse{"
                    + "mResult=" + result
                    + ", mMessage='" + message + '\''
                    + ", mShareUrl='" + shareUrl + '\''
                    + ", mShareText='" + shareText + '\''
                    + '}';
        }
    }

    public interface ShareReportCallback {

        void onReportResult(ShareReportResponse response);
    }

    public static void reportShareLinkInfo(final String pkgName, final BaseShareInfo info, final ShareReportCallback callback) {
        AsyncExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // The callback is called on every path here, so it must not be null.
                if (info == null) {
                    callback.onReportResult(null);
                    return;
                }
                JsonPostRequest request = new JsonPostRequest(
                        "http://share.example/api/share/v1/share/info/add",
                        info.toShareJson(pkgName),
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                ShareReportResponse reportResponse = null;
                                if (response != null) {
                                    reportResponse = new ShareReportResponse();
                                    // optInt gives 0 when ret is missing, which is the success
                                    // code, so isSuccess then depends on share_link alone.
                                    reportResponse.result = response.optInt("ret"); // 返回值
                                    reportResponse.message = response.optString("msg"); // 返回信息
                                    JSONObject jsonObject = response.optJSONObject("data");  // 获取分享链接的json
                                    if (jsonObject != null) {
                                        // optString gives an empty string for a missing key, which
                                        // isSuccess treats as failure.
                                        reportResponse.shareUrl = jsonObject.optString("share_link");
                                        reportResponse.shareText = jsonObject.optString("share_text");
                                    }
                                }
                                callback.onReportResult(reportResponse);
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                callback.onReportResult(null);
                            }
                        }
                );
                // Only queues the request. The listeners above deliver the result later.
                RequestManager.getRequestQueue().add(request);
            }
        });
    }


}
