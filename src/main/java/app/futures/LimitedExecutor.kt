/*
 * Throttles submissions to another executor with a semaphore: commands are queued first and handed
 * on only while a permit can be taken.
 */
package app.futures

import app.dispatch.MultiTaskRunnable
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.Executor
import java.util.concurrent.Semaphore

/** Runs at most limit commands at once on delegate; each (MultiTaskRunnable 15) frees its permit and drains. */
class LimitedExecutor(limit: Int, private val delegate: Executor) : Executor {
    val permits = Semaphore(limit)
    private val queue = ConcurrentLinkedQueue<Runnable>()

    override fun execute(command: Runnable) {
        queue.add(command)
        drain()
    }

    fun drain() {
        while (queue.isNotEmpty() && permits.tryAcquire()) {
            val next = queue.poll()
            // A null poll means another thread took the last command between the checks, so the
            // permit just taken is given back.
            if (next == null) permits.release() else delegate.execute(MultiTaskRunnable(15, this, next))
        }
    }
}
