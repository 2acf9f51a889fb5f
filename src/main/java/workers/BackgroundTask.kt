/*
 * Looks up a named app and completes a task source with the app's options as CoreMessages builds
 * them, or with an error when no app has that name.
 */
package workers

import app.firebase.AppInstance
import app.firebasecore.CoreMessages
import com.google.android.gms.tasks.TaskCompletionSource

/** Kind 1: completes source with the options of the app called name. */
class BackgroundTask(val kind: Int, val name: String?, val source: TaskCompletionSource<Any?>) : Runnable {
    override fun run() {
        // Reads the app registry while holding AppInstance.LOCK; a name that isn't registered
        // yields null.
        val app = synchronized(AppInstance.LOCK) { AppInstance.INSTANCES[name] }
        // The error message names the missing app; for example, "none" gives "No app named none".
        if (app == null) source.setException(IllegalStateException("No app named $name"))
        else source.setResult(CoreMessages.options(app.options))
    }
}
