/*
 * Holds a nested mutable slot for one deferred runnable.
 */
package app.ui

class ActivityHost {
    /** A runnable waiting for the activity; CallbackDispatchRunnable type 5 runs it once. */
    class PendingAction(var pendingRunnable: Runnable?)
}
