package com.valsafen.android.core.jsenv

import java.util.concurrent.CopyOnWriteArrayList

/**
 * Lets the JavaScript side abort a fetch; the request and its body reader stop when it does.
 */
class AbortController {
    @Volatile
    var isAborted = false
        private set
    private val actions = CopyOnWriteArrayList<() -> Unit>()

    /** Runs the actions latest first, so a body reader is marked aborted before its request closes. */
    fun abort() {
        isAborted = true
        actions.reversed().forEach { it() }
    }

    /** Runs the action on abort, or at once when already aborted. */
    internal fun onAbort(action: () -> Unit) {
        actions.add(action)
        if (isAborted) {
            action()
        }
    }
}
