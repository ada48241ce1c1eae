package com.valsafen.android.internal.collection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class CollectionUtils {
    private CollectionUtils() {
    }

    /**
     * Sorts a copy and writes it back in one step, so it also works on lists whose iterators
     * cannot set elements, such as CopyOnWriteArrayList.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static <T> void sortWithSafe(List<T> list, Comparator comparator) {
        synchronized (list) {
            List<T> copy = new ArrayList<>(list);
            Collections.sort(copy, comparator);
            list.clear();
            list.addAll(copy);
        }
    }
}
