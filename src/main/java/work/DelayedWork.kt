/*
 * Deferred work. A handle marks its entry as cancelled, and the work object keeps the handle and
 * the task until they are cleared.
 */
package work

/** Work waiting behind a handle; TaskRunnable kind 3 cancels the handle and clears pendingTask. */
class DelayedWork(var pendingHandle: Handle?, var pendingTask: Runnable?) {
    class Entry {
        var cancelled = false
        var executed = false
    }

    open class Handle(val entry: Entry) {
        open fun cancel() {
            // Only sets the flag and interrupts nothing, so whatever runs the entry must check
            // cancelled itself.
            entry.cancelled = true
        }
    }
}
