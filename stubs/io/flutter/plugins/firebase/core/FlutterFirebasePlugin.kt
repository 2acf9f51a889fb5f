// Stand-in for FlutterFire core's plugin interface and its registry of plugins.
package io.flutter.plugins.firebase.core

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Declares only didReinitializeFirebaseCore; FlutterFire's interface also asks for
 * getPluginConstantsForFirebaseApp.
 */
fun interface FlutterFirebasePlugin {
    fun didReinitializeFirebaseCore(): Task<Void>

    companion object {
        @JvmField val cachedThreadPool: ExecutorService = Executors.newCachedThreadPool()
    }
}

object FlutterFirebasePluginRegistry {
    @JvmField val plugins = LinkedHashMap<String, FlutterFirebasePlugin>()

    /** Completes once every registered plugin has re-initialised. */
    @JvmStatic fun didReinitializeFirebaseCore(): Task<Void> = Tasks.whenAll(plugins.values.map { it.didReinitializeFirebaseCore() })
}
