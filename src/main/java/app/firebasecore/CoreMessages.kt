/*
 * Builds the core plugin's per-app reply: AppInfoTask completes a TaskCompletionSource with an
 * InitializeResponse that holds the app's name and its options as a string map.
 */
package app.firebasecore

import app.AppOptions
import app.firebase.AppInstance
import com.google.android.gms.tasks.TaskCompletionSource

/** The core plugin's state: whether it has reported the apps once. */
class CoreInitializer { @JvmField var initialized = false }

object CoreMessages {
    /** One app as Dart sees it: its name and options. */
    class InitializeResponse(@JvmField val name: String, @JvmField val options: Map<String, String?>)

    /**
     * A null appId or senderId stays in the map as a null value rather than a missing key.
     */
    @JvmStatic fun options(o: AppOptions) = mapOf("appId" to o.appId, "messagingSenderId" to o.senderId)
}

/** Kind 1: completes source with app's InitializeResponse. */
class AppInfoTask(val callback: CoreInitializer, val app: AppInstance, val source: TaskCompletionSource<Any?>, val kind: Int) : Runnable {
    /**
     * setResult throws if source is already complete, so one source can take only one run.
     */
    override fun run() = source.setResult(CoreMessages.InitializeResponse(app.name, CoreMessages.options(app.options)))
}
