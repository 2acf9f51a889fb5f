/*
 * Network side of the Firestore client. RemoteStore holds a listen stream and a request stream, an
 * OnlineState whose timeout runs on the AsyncQueue, a Datastore for commits, and a CloseHandler
 * that turns connectivity broadcasts into tasks on that same queue. Constructing a RemoteStore
 * registers the broadcast receiver, which stays registered until closeTask runs.
 */
package app.firestore.remote

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import app.dispatch.AsyncQueue
import app.dispatch.Logger
import app.dispatch.MultiTaskRunnable
import app.firestore.core.OnlineStateKind
import app.tasks.ActionRunnable
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.firestore.Backend
import io.grpc.ManagedChannel
import io.grpc.okhttp.OkHttpChannelBuilder

enum class StreamState { Initial, Open, Healthy, Backoff }

enum class NetworkReachability { REACHABLE, UNREACHABLE }

class ManagedStream {
    @JvmField var state = StreamState.Initial
    fun start() { state = StreamState.Open }
    /**
     * Backoff counts as started but not open; only Initial is unstarted, and only Open and Healthy
     * are open.
     */
    fun isStarted() = state != StreamState.Initial
    fun isOpen() = state == StreamState.Open || state == StreamState.Healthy
    /** Closes the stream and drops any backoff: a fresh stream. */
    fun reset() { state = StreamState.Initial }
}

class OnlineState(private val queue: AsyncQueue) {
    @JvmField var timer: AsyncQueue.TimerCallback? = null
    @JvmField var current = OnlineStateKind.UNKNOWN

    fun logWarning(msg: String) = Logger.warn("OnlineStateTracker", "Could not reach Cloud Firestore backend. %s", msg)

    /**
     * Cancelling any pending timeout first stops a scheduled ActionRunnable from firing after an
     * explicit state change.
     */
    fun updateState(kind: OnlineStateKind) { timer?.cancel(); timer = null; current = kind }

    /** The listen stream started: UNKNOWN until the backend answers, OFFLINE after 10 s without. */
    fun startTimer() {
        updateState(OnlineStateKind.UNKNOWN)
        // updateState has already cancelled the old timer, so repeated starts leave at most one 10
        // 000 ms timeout pending.
        timer = queue.enqueueAfterDelay(AsyncQueue.TimerId.ONLINE_STATE_TIMEOUT, 10_000, ActionRunnable(this, 8))
    }
}

/** Watches connectivity, reporting each change to the store on its queue; closeTask stops watching. */
class CloseHandler(context: Context, store: RemoteStore, queue: AsyncQueue) {
    @JvmField var closeTask: Runnable?

    init {
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(c: Context, i: Intent) {
                // A broadcast without the extra reads as false and so counts as reachable.
                val down = i.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false)
                // The receiver does not touch store itself; it enqueues the change onto queue.
                queue.enqueue(MultiTaskRunnable(16, store, if (down) NetworkReachability.UNREACHABLE else NetworkReachability.REACHABLE))
            }
        }
        context.registerReceiver(receiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
        // Unregistering needs the same receiver object, which this closure keeps.
        closeTask = Runnable { context.unregisterReceiver(receiver) }
    }
}

/** Holds the gRPC channel to the backend, built on first use and never dialled here. */
class GrpcChannelManager(private val host: String) {
    /**
     * The lazy delegate is synchronized by default, so concurrent first reads build a single
     * channel; the Task it holds is already complete.
     */
    val channelTask: Task<ManagedChannel> by lazy { Tasks.forResult(OkHttpChannelBuilder.forAddress(host, 8080).usePlaintext().build()) }
}

typealias ChannelHolder = GrpcChannelManager

class GrpcCallProvider(host: String) {
    @JvmField val channelHolder = ChannelHolder(host)
}

/** The backend's API: commits go to the Firestore backend. */
class Datastore(host: String) {
    @JvmField val callProvider = GrpcCallProvider(host)

    fun commit(writes: Map<String, Map<String, Any?>?>): Task<Void> {
        // Backend.commit is called directly, so an exception from it leaves commit itself instead
        // of failing the returned Task.
        Backend.commit(writes)
        return Tasks.forResult(null)
    }
}

class RemoteStore(context: Context, host: String, queue: AsyncQueue) {
    @JvmField val onlineState = OnlineState(queue)
    @JvmField val listenStream = ManagedStream()
    @JvmField val requestStream = ManagedStream()
    @JvmField var networkEnabled = false
    @JvmField val datastore = Datastore(host)
    @JvmField val closeHandler = CloseHandler(context, this, queue)

    /** Turns the network on and starts both streams. */
    fun startStreams() {
        networkEnabled = true
        listenStream.start()
        onlineState.startTimer()
        requestStream.start()
    }

    fun stopStreams() { listenStream.reset(); requestStream.reset() }

    /**
     * refresh repeats startStreams, which sets the online state back to UNKNOWN and restarts its
     * 10 s timeout.
     */
    fun refresh() = startStreams()
}
