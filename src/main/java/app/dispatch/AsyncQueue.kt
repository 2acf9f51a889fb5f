/*
 * Serial work queue on a single daemon thread. enqueue wraps a runnable in a Play services Task,
 * enqueueAfterDelay returns a TimerCallback that holds the scheduled future so it can be
 * cancelled, and checkThread fails when called from any other thread.
 */
package app.dispatch

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.TimeUnit

/** Firestore's work queue: every task runs in order on its one thread. */
class AsyncQueue {
    enum class TimerId { GARBAGE_COLLECTION, ONLINE_STATE_TIMEOUT }

    private var thread: Thread? = null
    /**
     * The thread factory records the worker so checkThread can compare against it; as a daemon
     * thread it does not keep the JVM alive.
     */
    @JvmField val executor = ScheduledThreadPoolExecutor(1) { r -> Thread(r, "FirestoreWorker").also { it.isDaemon = true; thread = it } }

    fun enqueue(r: Runnable): Task<Void> = Tasks.call(executor) { r.run(); null }

    fun enqueueAfterDelay(id: TimerId, delay: Long, r: Runnable) = TimerCallback(id, r).also {
        it.scheduledFuture = executor.schedule(CallbackDispatchRunnable(it, 0), delay, TimeUnit.MILLISECONDS)
    }

    fun checkThread() = check(Thread.currentThread() === thread) { "Not on the Firestore queue" }

    /** Refuses all later work; the running task finishes. */
    fun stop() = executor.shutdown()

    inner class TimerCallback(@JvmField val id: TimerId, @JvmField val task: Runnable) {
        @JvmField val outer = this@AsyncQueue
        @JvmField var scheduledFuture: ScheduledFuture<*>? = null
        fun markDone() { scheduledFuture = null }
        // cancel(false) does not interrupt a task that is already running.
        fun cancel() { scheduledFuture?.cancel(false); markDone() }
    }
}
