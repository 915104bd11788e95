package com.brinelin.gosticker.main.home.item;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds one list item of any type so items of different types can share one list. Read the value
 * back with cast.
 */
public final class ItemWrapper {
    
    public Object value;
    
    private ItemWrapper(Object value) {
        this.value = value;
    }
    
    // Returns null when there is no value or it is not of the requested type.
    public final <T> T cast(Class<T> cls) {
        if (this.value == null) {
            return null;
        }
        try {
            return cls.cast(this.value);
        } catch (ClassCastException e) {
            return null;
        }
    }
    
    public static <E> List<ItemWrapper> wrap(List<E> list) {
        // Each input item yields exactly one wrapper, so the capacity matches the input size. A
        // null list throws here.
        ArrayList<ItemWrapper> wrappers = new ArrayList<>(list.size());
        for (Object next : list) {
            // Items that are already wrapped are kept as they are.
            if (next instanceof ItemWrapper) {
                wrappers.add((ItemWrapper) next);
            } else {
                wrappers.add(new ItemWrapper(next));
            }
        }
        return wrappers;
    }
}
