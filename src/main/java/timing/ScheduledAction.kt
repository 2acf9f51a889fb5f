/*
 * Wraps a single-method action so it can wait and be performed later.
 */
package timing

/** An action waiting for its time; ActionRunnable kind 1 performs it. */
class ScheduledAction(val action: Action) {
    fun interface Action {
        fun perform()
    }
}
