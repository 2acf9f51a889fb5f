/*
 * currentJob is volatile so other threads see it replaced; failure is a plain field.
 */
package app.jobs

import java.util.concurrent.Future

/** Waits on currentJob (CallbackDispatchRunnable type 1); failure holds what FailRunnable(4) reported. */
class JobWaiter(@Volatile var currentJob: Future<*>?) {
    var failure: Exception? = null
}
