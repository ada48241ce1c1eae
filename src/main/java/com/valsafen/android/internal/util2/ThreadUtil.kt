package com.valsafen.android.internal.util2

import android.os.Handler
import android.os.Looper
import android.os.SystemClock

/**
 * Wraps one Looper. Every post goes through the same Handler, so posted runnables run in order on
 * that looper's thread.
 */
class ThreadUtil private constructor(private val looper: Looper) {
    private val handler = Handler(looper)

    /**
     * The current thread is inferred by the current Looper.
     *
     * @return whether the current thread is associated to the [Looper] of this instance.
     */
    val isCurrentThread: Boolean
        get() = Looper.myLooper() == looper

    /**
     * Removes all pending messages and runnables posted to the thread.
     */
    fun clearCallbacksAndMessages() {
        // A null token makes the Handler drop every pending callback and message, not only those
        // tagged with a token.
        handler.removeCallbacksAndMessages(null)
    }

    /**
     * Posts a [Runnable] to be run after a delay.
     *
     * @param runnable the [Runnable] to run
     * @param delayed  the delay in milliseconds
     */
    fun postDelayed(runnable: Runnable, delayed: Long) {
        handler.postDelayed(runnable, delayed)
    }

    /**
     * If in the current thread runs the [Runnable] otherwise post it to the thread.
     *
     * @param runnable the [Runnable]
     * @param token    associated to the [Runnable] when it is posted; may be null.
     */
    fun runOrPost(runnable: Runnable) = runOrPost(runnable, null)

    fun runOrPost(runnable: Runnable, token: Any?) {
        if (Looper.myLooper() == looper) {
            runnable.run()
        } else {
            post(runnable, token)
        }
    }

    /**
     * If in the current thread runs the [Runnable] otherwise post it to the thread. If post it to the thread the current one
     * awaits until the posted [Runnable] is completed.
     *
     * @param runnable the [Runnable] to be posted to the thread.
     * @param token    associated to the [Runnable] when it is posted; may be null.
     */
    @JvmOverloads
    fun runOrPostBlocking(runnable: Runnable, token: Any? = null) {
        if (Looper.myLooper() == looper) {
            runnable.run()
        } else {
            var done = false
            // Runs the task on the looper thread and wakes up the waiting caller.
            val runnableBlock = object : Runnable {
                override fun run() {
                    // Here this is the anonymous Runnable itself, the same monitor the caller
                    // waits on through runnableBlock.
                    synchronized(this) {
                        runnable.run()
                        // done is set under the monitor before notify. A caller that takes the
                        // lock late sees done and never waits.
                        done = true
                        (this as Object).notify()
                    }
                }
            }
            try {
                post(runnableBlock, token)
                synchronized(runnableBlock) {
                    // Loop on done rather than trusting a single wait(), which can return
                    // spuriously.
                    while (!done) {
                        (runnableBlock as Object).wait()
                    }
                }
            } catch (ex: InterruptedException) {
                // On interrupt the task is removed if it is still queued, and the caller returns
                // without waiting further, its interrupt flag set again.
                handler.removeCallbacks(runnableBlock, token)
                Thread.currentThread().interrupt()
            }
        }
    }

    /**
     * Posts the runnable to the [Looper].
     *
     * @param runnable to be posted
     * @param token    associated to the [Runnable]; may be null.
     */
    @JvmOverloads
    fun post(runnable: Runnable, token: Any? = null) {
        if (token == null) {
            handler.post(runnable)
        } else {
            // postAtTime with the current uptime runs as soon as possible, like post. It also tags
            // the runnable with token so removeCallbacks(runnable, token) can match it.
            handler.postAtTime(runnable, token, SystemClock.uptimeMillis())
        }
    }

    companion object {
        val isMainThread: Boolean
            get() = Looper.myLooper() == Looper.getMainLooper()

        @JvmOverloads
        fun assertMainThread(message: String = "Not on main thread") {
            check(Looper.myLooper() == Looper.getMainLooper()) { message }
        }

        @JvmStatic
        fun createMainThreadUtil(): ThreadUtil {
            return ThreadUtil(Looper.getMainLooper())
        }

        @JvmStatic
        fun createThreadUtil(looper: Looper): ThreadUtil {
            return ThreadUtil(looper)
        }
    }
}
