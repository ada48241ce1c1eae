package com.valsafen.android.internal.collection

import com.valsafen.android.internal.util2.sortWithSafe as sortListWithSafe
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The list helpers of util2 for Java callers.
 */
object CollectionUtils {
    @JvmStatic
    fun <T> sortWithSafe(list: CopyOnWriteArrayList<T>, comparator: Comparator<in T>) = list.sortListWithSafe(comparator)
}
