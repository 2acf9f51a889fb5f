/*
 * Tracks objects shared with Dart by numeric id. Each added object is held strongly and also
 * through a WeakReference registered on referenceQueue, and referenceIds maps that reference back
 * to its id. Once the strong entry is removed and the object is collected, its id can therefore be
 * recovered from the queue. releaseTask is posted on the main looper three seconds after
 * construction.
 */
package app.webview

import android.os.Handler
import android.os.Looper
import android.util.Log
import app.dispatch.CallbackDispatchRunnable
import java.lang.ref.ReferenceQueue
import java.lang.ref.WeakReference

/** Keeps the webview objects known to Dart by id; ids of collected ones go back through [releaseListener]. */
class InstanceManager(@JvmField val releaseListener: ReleaseListener) {
    @JvmField val strongInstances = HashMap<Long, Any>()
    @JvmField val weakInstances = HashMap<Long, WeakReference<Any>>()
    @JvmField val referenceIds = HashMap<WeakReference<Any>, Long>()
    @JvmField val referenceQueue = ReferenceQueue<Any>()
    @JvmField var stopped = false
    @JvmField val handler = Handler(Looper.getMainLooper())
    @JvmField val releaseTask = CallbackDispatchRunnable(this, 2)
    @JvmField val cleanupInterval = 3000L

    init {
        handler.postDelayed(releaseTask, cleanupInterval)
    }

    /** Adds [instance] under [id], held strongly and weakly. */
    fun addDartCreatedInstance(instance: Any, id: Long) {
        val ref = WeakReference(instance, referenceQueue)
        strongInstances[id] = instance
        weakInstances[id] = ref
        referenceIds[ref] = id
    }

    /**
     * Returns null for an unknown id and for an object that has already been collected.
     */
    fun getInstance(id: Long): Any? = weakInstances[id]?.get()

    /** Warns when the manager no longer releases instances. */
    fun warnIfStopped() {
        if (stopped) Log.w("InstanceManager", "The manager was stopped: released instances are not reported.")
    }
}
