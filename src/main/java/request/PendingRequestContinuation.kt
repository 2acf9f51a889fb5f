/*
 * Removes a finished request from the dispatcher's pending map and passes the task on unchanged.
 */
package request

import collection.CompactMap
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.Task
import firebase.iid.impl.ResultDispatcher

/** Drops a finished request's entry from the dispatcher's map, then hands its task on. */
class PendingRequestContinuation(private val dispatcher: ResultDispatcher, private val key: Any) : Continuation<Any?, Task<Any?>> {
    override fun then(task: Task<Any?>): Task<Any?> {
        // The removal holds the dispatcher's monitor. The cast throws ClassCastException if
        // delegate isn't a CompactMap. The task is returned as is, whether it succeeded or failed.
        synchronized(dispatcher) { (dispatcher.delegate as CompactMap<*, *>).remove(key) }
        return task
    }
}
