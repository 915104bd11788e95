package com.xl.thunder.common.util;

import java.util.Collection;

public final class CollectionUtils2 {
    private CollectionUtils2() {}

    /** True for null or empty. */
    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
