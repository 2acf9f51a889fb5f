/*
 * A Play services continuation whose then() casts the task to Task<Any?> and hands it to a
 * PigeonChannelHandler built from the same target with kind 6.
 */
package adapter

import app.pigeon.PigeonChannelHandler
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.Task

/** Holds a target; kind 1 as a continuation turns Play services' registration Bundle into the token. */
class TaskAdapter<T>(@JvmField val target: Any, @JvmField val kind: Int) : Continuation<T, Any?> {
    @Suppress("UNCHECKED_CAST")
    override fun then(task: Task<T>): Any? = PigeonChannelHandler(target, 6).then(task as Task<Any?>)
}
