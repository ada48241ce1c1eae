/*
 * Predicate on T that combines by and, or and negate; each combination reruns the wrapped checks
 * on every call.
 */
package com.valsafen.android.internal.util

fun interface Condition<T> {

    fun check(t: T): Boolean

    infix fun and(other: Condition<in T>) = Condition<T> { andCheck(this, other, it) }

    infix fun or(other: Condition<in T>) = Condition<T> { orCheck(this, other, it) }

    fun negate() = Condition<T> { negatedCheck(this, it) }

    /**
     * Checks self first, and && skips other when self is false.
     */
    private fun andCheck(self: Condition<T>, other: Condition<in T>, t: T) = self.check(t) && other.check(t)

    private fun orCheck(self: Condition<T>, other: Condition<in T>, t: T) = self.check(t) || other.check(t)

    private fun negatedCheck(self: Condition<T>, t: T) = self.check(t).not()
}
