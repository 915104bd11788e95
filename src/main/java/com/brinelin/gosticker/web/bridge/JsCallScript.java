/*
 * Builds the "javascript:" call string that JsBridge runs to answer a JS message. The function is
 * called with no argument when params is null or empty; otherwise params is serialized as one JSON
 * string in single quotes. prepareScript caches that string, and getScript returns the cache or
 * builds a fresh one.
 */
package com.brinelin.gosticker.web.bridge;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 调用 JS 函数的脚本
 */
public final class JsCallScript {

    /**
     * 被调用的 JS 函数名
     */
    private String functionName;

    private String script;

    public JsCallScript(String functionName) {
        this.functionName = functionName;
    }

    /**
     * The whole map becomes the single argument of the call; null or empty means the call has no
     * argument.
     */
    public Map<String, Object> params;

    private void setError(String errorMsg) {
        // Replaces any existing params with a nested map, so the call receives
        // {"internalError":{"errorCode":1,"errorMsg":...}} as its argument, with key order left to
        // HashMap.
        Map<String, Object> params = new HashMap<>();
        params.put("errorCode", 1);
        params.put("errorMsg", errorMsg);
        Map<String, Object> result = new HashMap<>();
        result.put("internalError", params);
        this.params = result;
    }

    private static String buildCallScriptWithParams(String functionName, Map<String, Object> params) {
        if (params == null || params.isEmpty()) {
            return buildCallScript(functionName);
        } else {
            JSONObject obj = new JSONObject(params);
            return buildCallScript(functionName, obj.toString());
        }
    }

    /**
     * 以 JS 函数形式构建
     */
    private static String buildCallScript(String fun, String... params) {
        // Each argument is escaped and wrapped in single quotes, and a null argument becomes ''.
        // For fun cb and one argument {"a":1}, the result is javascript:cb('{"a":1}'); with no
        // arguments it is javascript:cb().
        StringBuilder builder = new StringBuilder();
        builder.append("javascript:").append(fun).append('(');

        //以单引号形式串接参数
        int length = params.length;
        if (length > 0) {
            for (int i = 0; i < length; i++) {
                builder.append("'");
                if (params[i] != null) {
                    builder.append(JsUtils.escapeJsString(params[i]));
                }
                builder.append("'");
                builder.append(',');
            }

            //移除最后一个多出来的 ','
            builder.deleteCharAt(builder.length() - 1);
        }

        return builder.append(')').toString();
    }

    /**
     * Once cached, the script is not rebuilt, so params must be set before this call; with an
     * empty name the cache is set to "".
     */
    public final void prepareScript() {
        if (!JsUtils.isNullOrEmpty(functionName)) {
            script = buildCallScriptWithParams(functionName, params);
        } else {
            script = "";
        }
    }

    public final String getScript() {
        if (JsUtils.isNullOrEmpty(functionName)) {
            return "";
        }

        // Without a prior prepareScript, the script is rebuilt on every call and reflects the
        // current params.
        if (!JsUtils.isNullOrEmpty(script)) {
            return script;
        }

        return buildCallScriptWithParams(functionName, params);
    }

    /**
     * 根据 functionName 创建实例并设置错误信息
     * @param callName JS 回调函数名
     * @param errorMsg 错误信息
     */
    public static JsCallScript create(String callName, String errorMsg) {
        JsCallScript callScript = new JsCallScript(callName);
        callScript.setError(errorMsg);
        return callScript;
    }
}
