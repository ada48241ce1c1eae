package collections;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Fixed-size lists of given elements, in their order.
 */
public final class ListFactory {
    private ListFactory() {}

    public static <T> List<T> listOf(T[] elements) {
        return Arrays.asList(elements);
    }

    public static <T> List<T> listOfOne(T element) {
        return Collections.singletonList(element);
    }
}
