/*
 * Collects writes in memory and hands them to a Datastore in a single commit call.
 * TransactionRunner bundles the queue, the remote store and the update function with the
 * completion source that later receives the outcome.
 */
package core

import app.dispatch.AsyncQueue
import app.firestore.remote.Datastore
import app.firestore.remote.RemoteStore
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import java.util.function.Function

/** Buffers writes and sends them to the backend in one commit. */
class Transaction(private val datastore: Datastore) {
    /**
     * Entries keep the order in which each key was first written. A later set on the same key
     * replaces the value but keeps its place, and a null value marks a delete.
     */
    private val writes = LinkedHashMap<String, Map<String, Any?>?>()

    /** Writes [data] at [key]; null deletes it. */
    fun set(key: String, data: Map<String, Any?>?) { writes[key] = data }

    /**
     * The whole map is sent at once and nothing is cleared, so the writes are still buffered after
     * commit.
     */
    fun commit(): Task<Void> = datastore.commit(writes)
}

/** Runs [updateFunction] in a transaction (TaskRunnable kind 11); [result] gets its outcome once committed. */
class TransactionRunner(
    @JvmField val queue: AsyncQueue,
    @JvmField val remoteStore: RemoteStore,
    @JvmField val updateFunction: Function<Transaction, Task<*>>,
) {
    @JvmField val result = TaskCompletionSource<Any?>()
}
