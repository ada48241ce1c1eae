package com.valsafen.android.internal.util

/**
 * A map of values that can be read but not changed. Subclasses declare a constructor taking the
 * Map, which JSON reading calls.
 */
abstract class ReadOnlyMap<K, V> protected constructor(data: Map<K, V>?) {
    val data: Map<K, V>? = data?.toMap()

    operator fun get(key: K): V? = data?.get(key)
}
