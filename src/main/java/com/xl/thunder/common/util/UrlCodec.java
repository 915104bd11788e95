package com.xl.thunder.common.util;

import android.net.Uri;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public final class UrlCodec {
    private UrlCodec() {}

    public static String encode(String value, String charset) {
        try {
            return URLEncoder.encode(value == null ? "" : value, charset);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** Adds each parameter, URL-encoded, to the query of url. */
    public static String appendParams(String url, Map<String, ?> params) {
        StringBuilder builder = new StringBuilder(url);
        char separator = url.indexOf('?') < 0 ? '?' : '&';
        for (Map.Entry<String, ?> entry : params.entrySet()) {
            builder.append(separator).append(encode(entry.getKey(), "UTF-8")).append('=')
                    .append(encode(String.valueOf(entry.getValue()), "UTF-8"));
            separator = '&';
        }
        return builder.toString();
    }

    /** The host of url, or "" when it has none. */
    public static String getDomain(String url) {
        String host = url == null ? null : Uri.parse(url).getHost();
        return host == null ? "" : host;
    }
}
