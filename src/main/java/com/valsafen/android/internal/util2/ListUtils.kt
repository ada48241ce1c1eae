package com.valsafen.android.internal.util2

import java.util.concurrent.CopyOnWriteArrayList

@Suppress("DEPRECATION", "KotlinRedundantDiagnosticSuppress")
fun <T> CopyOnWriteArrayList<T>.sortWithSafe(comparator: Comparator<in T>) {
    // sortWith reaches the list's own sort, which swaps in the sorted array under its lock, so
    // readers never see it empty or partial and adds made meanwhile are kept.
    sortWith(comparator)
}

fun <T, R : Comparable<R>> CopyOnWriteArrayList<T>.sortBySafe(selector: (T) -> R?) {
    // compareBy orders null selector results before all non-null ones.
    sortWithSafe(compareBy(selector))
}

fun <T> List<T>.binarySearchInsertIndex(key: T, comparator: Comparator<in T>): Int {
    val pos = this.binarySearch(key, comparator)
    // Throws IllegalStateException when an equal element is already present.
    check(pos < 0) { "Element must not already be in the list" }
    // Converts binarySearch's negative result to the insertion point, e.g. -3 becomes 2.
    return -(pos + 1)
}

/** [binarySearchInsertIndex] with the list as first argument, as the integration player calls it. */
@JvmName("binarySearchInsertIndexIn")
fun <T> binarySearchInsertIndex(list: List<T>, key: T, comparator: Comparator<in T>): Int =
    list.binarySearchInsertIndex(key, comparator)

/**
 * [List.binarySearch] returns _any_ index when multiple elements equal to the key exist.
 * This function returns the index just before the leftmost index an element equal to the key exists,
 * or that leftmost index itself when [isFirst] is true:
 * ```kt
 * // returns 2 for [0, 0, 0, 1, 1 ,2 ,3]
 * [0, 0, 0, 1, 1 ,2 ,3].binarySearchFloor(1, comparator)
 * ```
 */
fun <T> List<T>.binarySearchFloor(key: T, comparator: Comparator<in T>, fromIndex: Int = 0, toIndex: Int = this.size, findFirst: Boolean = false): Int {
    val index = binarySearch(key, comparator, fromIndex, toIndex)
    // When nothing matches, binarySearch's negative result is returned unchanged.
    return if (index >= 0) {
        // Binary search result guarantees index is valid
        var floor = index - 1
        // Never steps below fromIndex.
        while (floor >= fromIndex && comparator.compare(this[floor], key) == 0) {
            // Keep search lower index as long as elements match the key
            floor--
        }
        if (findFirst) {
            // Must point to a valid element
            floor + 1
        } else {
            // Point to the first invalid element
            floor
        }
    } else {
        // No match found
        index
    }
}

/**
 * [List.binarySearch] returns _any_ index when multiple elements equal to the key exist.
 * This function returns the rightmost index (last index + 1) an element equal to the key exists:
 * ```kt
 * // returns 5 for [0, 0, 0, 1, 1 ,2, 3]
 * [0, 0, 0, 1, 1 ,2, 3].binarySearchCeil(1, comparator)
 * ```
 */
fun <T> List<T>.binarySearchCeil(key: T, comparator: Comparator<in T>, fromIndex: Int = 0, toIndex: Int = this.size, isLast: Boolean = false): Int {
    val index = binarySearch(key, comparator, fromIndex, toIndex)
    return if (index >= 0) {
        // Binary search result guarantees index is valid
        var ceil = index + 1
        // Never steps to or past toIndex.
        while (ceil < toIndex && comparator.compare(this[ceil], key) == 0) {
            // Keep search higher index as long as elements match the key
            ceil++
        }
        if (isLast) {
            // Must point to a valid index
            ceil - 1
        } else {
            // Points to the first invalid element after the number of elements that match the key
            ceil
        }
    } else {
        // No match found
        index
    }
}

/**
 * Matches by identity, not equals, so an equal but distinct element does not count.
 */
fun <T> Collection<T>.containsExact(element: T): Boolean = any { it === element }
