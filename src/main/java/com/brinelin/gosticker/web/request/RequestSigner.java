/*
 * Adds a "verify" entry to a request's parameters, computed by MD5-hashing their values in key
 * order together with a fixed suffix. The input map is copied into a sorted map, so the caller
 * gets back a new map and the original is left as it was.
 */
package com.brinelin.gosticker.web.request;

import com.xl.thunder.common.codec.Md5Utils;

import java.util.Comparator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public final class RequestSigner {

    public static Map<String, Object> sign(Map<String, Object> params) {
        // An empty map is returned as it is, without any "verify" entry.
        if (params.isEmpty()) {
            return params;
        }
        Map<String, Object> tempMap;
        if (params.isEmpty()) {
            tempMap = null;
        } else {
            // Keys are sorted with String.compareTo, which is case-sensitive, so "Z" comes before
            // "a".
            tempMap = new TreeMap<>(new KeyComparator());
            tempMap.putAll(params);
        }
        StringBuilder combineBuilder = new StringBuilder();
        Set<Map.Entry<String, Object>> entries = tempMap.entrySet();
        for (Map.Entry<String, Object> entry : entries) {
            Object val = entry.getValue();
            // Only the values are joined, with no separators, and a null value adds "null". For
            // example, {b:"2", a:"1"} yields "12".
            combineBuilder.append(val);
        }
        String key = combineBuilder.toString();
        String verify = Md5Utils.md5((key + "VERIFY_KEY_PLACEHOLDER").getBytes());
        // If the input already held a "verify" key, its old value was included in the hash and is
        // now replaced.
        tempMap.put("verify", verify);
        return tempMap;
    }

    static final class KeyComparator implements Comparator<String> {
        private KeyComparator() {

        }

        @Override
        public final int compare(String key, String otherKey) {
            return key.compareTo(otherKey);
        }
    }

}
