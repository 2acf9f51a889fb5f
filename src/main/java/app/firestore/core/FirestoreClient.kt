/*
 * Wires one Firestore client: a single AsyncQueue feeds both the local store and the remote store,
 * and persistence is a SQLite database named after the host. Constructing the client opens that
 * database and, through RemoteStore, registers a connectivity receiver.
 */
package app.firestore.core

import android.content.Context
import app.dispatch.AsyncQueue
import app.firestore.local.GarbageCollector
import app.firestore.local.LocalStore
import app.firestore.local.Persistence
import app.firestore.remote.RemoteStore

enum class OnlineStateKind { UNKNOWN, ONLINE, OFFLINE }

/** One Firestore client: its queue, local store and remote store, for the backend at [host]. */
class FirestoreClient(context: Context, host: String) {
    @JvmField val asyncQueue = AsyncQueue()
    @JvmField val persistence = Persistence(context, "firestore-$host")
    @JvmField val localStore = LocalStore(persistence, asyncQueue)
    @JvmField val remoteStore = RemoteStore(context, host, asyncQueue)
    /** Stopped on shutdown: the garbage collection schedule and the queue itself. */
    @JvmField val stoppableService: GarbageCollector.Collection? = localStore.scheduler
    @JvmField val stopper: AsyncQueue? = asyncQueue
    val connection get() = remoteStore

    /**
     * Throws IllegalStateException once the queue's executor has been shut down.
     */
    fun ensureRunning() = check(!asyncQueue.executor.isShutdown) { "The client has already been terminated" }
}
