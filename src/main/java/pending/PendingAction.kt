/*
 * Wraps a Runnable so it can be queued and run later.
 */
package pending

class PendingAction(val runnable: Runnable)
