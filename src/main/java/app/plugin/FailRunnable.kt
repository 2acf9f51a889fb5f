/*
 * Stores an error on a JobWaiter; every kind except 4 does nothing.
 */
package app.plugin

import app.jobs.JobWaiter

/** Kind 4, on the main thread: reports error as the waiter's failure. */
class FailRunnable(val kind: Int, val target: Any?, val error: Exception) : Runnable {
    override fun run() {
        if (kind == 4) (target as JobWaiter).failure = error
    }
}
