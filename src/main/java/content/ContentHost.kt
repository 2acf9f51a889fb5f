/*
 * Shared mutable holder with an ordered list of pending actions and a nullable reference to the
 * active content; it does no locking of its own.
 */
package content

import pending.PendingAction

/** Queues actions until content is active; TaskRunnable kind 4 drains the queue. */
class ContentHost {
    val pendingActions = ArrayList<PendingAction>()
    var activeContent: Any? = null
}
