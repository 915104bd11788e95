package com.xl.thunder.common.util;

import java.util.Collection;

public final class CollectionUtils {
    private CollectionUtils() {}

    /** True for null or empty. */
    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
