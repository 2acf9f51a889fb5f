/*
 * runPending polls until the queue is empty, so tasks added meanwhile also run; a task that throws
 * stops the loop and leaves the rest queued.
 */
package app.work

import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.ExecutorService

/** Queues tasks in pending; runPending() runs them in order, on the dispatcher when sent there. */
class TaskScheduler(@JvmField val dispatcher: ExecutorService) {
    @JvmField val pending = ConcurrentLinkedQueue<Runnable>()

    fun runPending() {
        while (true) (pending.poll() ?: return).run()
    }
}
