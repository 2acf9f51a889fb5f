// Stand-in for the messaging SDK's topic subscriber: queues topic operations, syncs them on its executor.
package O2

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import java.util.concurrent.Executor

class K_2(@JvmField val a: Executor) {
    private val queue = LinkedHashMap<H_2, TaskCompletionSource<Void?>>()

    /** Topics subscribed to. */
    @JvmField val b = HashSet<String?>()

    /** Enqueues op; the task completes once it has been synced. */
    @Synchronized fun g(op: H_2): Task<Void?> = TaskCompletionSource<Void?>().also { queue[op] = it }.task

    /** Syncs the queued operations. */
    fun i() = a.execute {
        synchronized(this) {
            queue.forEach { (op, done) ->
                if (op.a == "S") b.add(op.b) else b.remove(op.b)
                done.setResult(null)
            }
            queue.clear()
        }
    }
}
