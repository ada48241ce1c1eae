package iterable;

/**
 * Items that can be iterated and read by index.
 *
 * @param <T> the item type
 */
public interface IndexedIterable<T> extends Iterable<T> {
    T getItem(int index);

    int length();
}
