/*
 * Deduplicates reported list items by equals and hashCode.
 */
package com.brinelin.gosticker.base;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Reports list items seen by the user, each once: record() keeps the item and reports it at once.
 */
public abstract class BaseListConsumer<T> {
    public final Set<T> records = new HashSet<>();

    public abstract void reportExposure(List<T> items);

    public void record(T item) {
        // Set.add returns false for an item already held, so a second record of it reports
        // nothing. records is never cleared here, so it grows with every distinct item.
        if (records.add(item)) {
            reportExposure(Collections.singletonList(item));
        }
    }
}
