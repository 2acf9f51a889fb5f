/*
 * Keeps an update counter that UpdateTask raises, and a Scheduler that posts runnables to a
 * Handler on the main looper. An UpdateTask posted through scheduler therefore makes its increment
 * on the main thread.
 */
package app.bridge

import android.os.Handler
import android.os.Looper

/** Counts the updates its scheduler has run; a Callback schedules one through its outer controller. */
class Controller {
    @JvmField var updates = 0
    val scheduler = Scheduler()

    /** Runs scheduled tasks on the main thread. */
    class Scheduler {
        private val handler = Handler(Looper.getMainLooper())
        fun schedule(task: Runnable) = handler.post(task)
    }

    inner class UpdateTask : Runnable {
        override fun run() {
            updates++
        }
    }

    inner class Callback {
        val outer = this@Controller
    }
}
