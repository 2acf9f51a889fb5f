/*
 * Clears a shared one-element flag array; kinds other than 5 do nothing.
 */
package app.callbacks

import app.jobs.JobWaiter

/** Kind 5, on the main thread: clears flag[0] once the waiter's job is done (or gone). */
class CheckDoneRunnable(val kind: Int, val target: Any?, val flag: BooleanArray) : Runnable {
    override fun run() {
        // != false also holds when currentJob is null.
        if (kind == 5 && (target as JobWaiter).currentJob?.isDone != false) flag[0] = false
    }
}
