// Stand-in for Firebase Storage's minified task, task registry, listener lists and registrar.
package com.google.firebase.storage

import app.firebase.AppInstance
import components.DependencyContainer

/** Storage of one app. */
class FirebaseStorage(@JvmField val app: AppInstance)

class StorageRegistrar {
    companion object {
        /** Builds the storage component from the container's app. */
        @JvmStatic
        fun a(@Suppress("UNUSED_PARAMETER") registrar: StorageRegistrar, container: DependencyContainer) =
            FirebaseStorage(container.get(AppInstance::class.java))
    }
}

/** A storage task, registered with z_2.c while in flight; [a] is its lock. */
class y_2 {
    @JvmField val a = Any()

    init {
        z_2.c.a(this)
    }

    /** A snapshot that carries the task's failure. */
    fun interface a_2 {
        fun a(): Exception
    }
}

/** Storage tasks in flight. */
class z_2 {
    @JvmField val tasks = HashSet<y_2>()

    fun a(task: y_2) = synchronized(tasks) { tasks.add(task) }

    fun b(task: y_2) = synchronized(tasks) { tasks.remove(task) }

    companion object {
        @JvmField val c = z_2()
    }
}

/** Listeners of task [c]: queued ([a]) and with a handler ([b]). */
class B_2(@JvmField val c: y_2) {
    @JvmField val a = ArrayList<Any?>()
    @JvmField val b = ArrayList<Any?>()

    /** Raises one listener with a snapshot. */
    fun interface a_2<L, S> {
        fun a(listener: L, snapshot: S)
    }
}
