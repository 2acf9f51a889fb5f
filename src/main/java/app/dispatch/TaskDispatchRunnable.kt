/*
 * Performs one of nine actions chosen by type, casting the single payload in each branch, and does
 * nothing for any other type. The branches cover rethrowing a Firestore error, completing a task
 * source, shutting down a Firestore client, and periodic garbage collection, plus several small
 * delegations. Branch 7 shuts down in a fixed order: close handler, network and streams, gRPC
 * channel, online state, then persistence and services. Branch 8 enqueues a new type 8 instance of
 * itself after each collection, so collection repeats on the async queue at a fixed delay.
 */
package app.dispatch

import android.content.Context
import app.actions.CallbackHolder
import app.actions.TaskRunnable
import app.firestore.core.FirestoreClient
import app.firestore.core.OnlineStateKind
import app.firestore.local.GarbageCollector
import app.firestore.local.LocalStore
import app.firestore.remote.ChannelHolder
import app.firestore.remote.CloseHandler
import app.firestore.remote.GrpcChannelManager
import app.firestore.remote.RemoteStore
import io.grpc.ManagedChannel
import app.lifecycle.Lifecycle
import app.tasks.GarbageCollectTask
import app.ui.Closer
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.gms.tasks.Tasks
import com.razorpay.MagicXActivity
import java.util.concurrent.ExecutionException
import java.util.concurrent.ExecutorService
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

class TaskDispatchRunnable(
    val payload: Any?,
    val type: Int
) : Runnable {

    override fun run() {

        when (type) {

            0 -> {
                val error: Throwable =
                    payload as Throwable

                // Branch 0 always throws. An OutOfMemoryError is replaced by a new
                // OutOfMemoryError that keeps the original as its cause, and any other throwable
                // is wrapped in RuntimeException.
                if (error is OutOfMemoryError) {
                    val outOfMemory: Throwable = OutOfMemoryError(
                        "Firestore (25.1.3) ran out of memory. Check your queries to make sure they are not loading an excessive amount of data."
                    )
                    outOfMemory.initCause(error)
                    throw outOfMemory
                }
                throw RuntimeException("Internal error in Cloud Firestore (25.1.3).", error)
            }

            1 -> {
                val taskCompletionSource: TaskCompletionSource<Void?> =
                    payload as TaskCompletionSource<Void?>

                try {
                    // A null result completes the task, so anyone waiting on the source sees
                    // success with no value.
                    taskCompletionSource.setResult(null)
                } catch (e: Exception) {
                    taskCompletionSource.setException(e)
                }
            }

            2 -> {
                val callbackHolder: CallbackHolder =
                    payload as CallbackHolder

                callbackHolder.runCallbacks()
            }

            3 -> {
                val closer: Closer =
                    payload as Closer

                Closer.close(closer)
            }

            4 -> {
                val activity: MagicXActivity =
                    payload as MagicXActivity

                activity.b.removeView(activity.e)
                com.razorpay.s_2.d()
            }

            5 -> {
                val context: Context? =
                    payload as Context?

                val executor: ExecutorService = ThreadPoolExecutor(
                    0,
                    1,
                    0L,
                    TimeUnit.MILLISECONDS,
                    LinkedBlockingQueue()
                )

                // The executor has core size 0, maximum 1 and an unbounded queue, so a single
                // thread runs TaskRunnable type 7 with the context. With a keep-alive of 0, that
                // thread ends once the queue is empty. A new executor is created on each run and
                // not stored.
                executor.execute(
                    TaskRunnable(context, 7)
                )
            }

            6 -> {
                val lifecycle =
                    payload as Lifecycle

                lifecycle.start()
            }

            7 -> {
                val firestoreClient: FirestoreClient =
                    payload as FirestoreClient

                val remoteStore: RemoteStore =
                    firestoreClient.remoteStore

                Logger.debug(
                    "RemoteStore",
                    "Shutting down"
                )

                val closeHandler: CloseHandler =
                    remoteStore.closeHandler
                // The close task runs at most once, because it is cleared after running and a
                // second shutdown skips it.
                val closeTask: Runnable? = closeHandler.closeTask
                if (closeTask != null) {
                    closeTask.run()
                    closeHandler.closeTask = null
                }

                // The network is marked disabled and the streams stopped before the channel is
                // closed.
                remoteStore.networkEnabled = false
                remoteStore.stopStreams()

                // Shut down the gRPC channel, forcefully if it does not stop in time
                val channelHolder: ChannelHolder =
                    remoteStore.datastore.callProvider.channelHolder

                try {
                    // The await blocks until the channel task finishes. If creating the channel
                    // failed, the ExecutionException branch logs and skips the channel shutdown,
                    // but the steps after the try still run.
                    val managedChannel: ManagedChannel = Tasks.await(channelHolder.channelTask)
                    managedChannel.shutdown()
                    try {
                        // A graceful shutdown gets 1 second. If it has not finished, shutdownNow
                        // is tried and given up to 60 more seconds, so this can block for about 61
                        // seconds.
                        if (!managedChannel.awaitTermination(1L, TimeUnit.SECONDS)) {
                            Logger.debug(
                                GrpcChannelManager::class.java.simpleName,
                                "Unable to gracefully shutdown the gRPC ManagedChannel. Will attempt an immediate shutdown."
                            )
                            managedChannel.shutdownNow()
                            if (!managedChannel.awaitTermination(60L, TimeUnit.SECONDS)) {
                                Logger.warn(
                                    GrpcChannelManager::class.java.simpleName,
                                    "Unable to forcefully shutdown the gRPC ManagedChannel."
                                )
                            }
                        }
                    } catch (e2: InterruptedException) {
                        managedChannel.shutdownNow()
                        Logger.warn(
                            GrpcChannelManager::class.java.simpleName,
                            "Interrupted while shutting down the gRPC Managed Channel"
                        )
                        // Catching InterruptedException clears the thread's interrupt status, so
                        // it is set again here to keep the interruption visible to callers.
                        Thread.currentThread().interrupt()
                    }
                } catch (e: ExecutionException) {
                    Logger.warn(
                        GrpcChannelManager::class.java.simpleName,
                        "Channel is not initialized, shutdown will just do nothing. Channel initializing run into exception: %s",
                        e
                    )
                } catch (e2: InterruptedException) {
                    Logger.warn(
                        GrpcChannelManager::class.java.simpleName,
                        "Interrupted while retrieving the gRPC Managed Channel"
                    )
                    Thread.currentThread().interrupt()
                }

                // Setting the state to UNKNOWN comes after the channel work and before persistence
                // shuts down. The two optional services are stopped only when they are non-null.
                remoteStore.onlineState.updateState(
                    OnlineStateKind.UNKNOWN
                )

                firestoreClient.persistence.shutdown()
                firestoreClient.stoppableService?.stop()
                firestoreClient.stopper?.stop()
            }

            8 -> {
                val collection =
                    payload as GarbageCollector.Collection
                val localStore: LocalStore = collection.localStore

                // GarbageCollectTask type 6 runs inside a persistence transaction labelled
                // "Collect garbage". Its result is cast to GarbageCollector.Handle and not used
                // afterwards here.
                val runnable =
                    GarbageCollectTask(
                        6,
                        localStore,
                        collection.outer
                    )

                val collectTask: GarbageCollector.Handle = localStore.persistence.runTransactionForResult(
                    "Collect garbage",
                    runnable
                ) as GarbageCollector.Handle

                // started is set only after the transaction returns. A collection that throws
                // leaves the flag unchanged and also skips the reschedule below.
                collection.started = true

                val delay: Long =
                    GarbageCollector.collectionDelay

                val timerId: AsyncQueue.TimerId =
                    AsyncQueue.TimerId.GARBAGE_COLLECTION

                val nextRunnable =
                    TaskDispatchRunnable(
                        collection,
                        8
                    )

                // A new type 8 runnable for the same collection is enqueued after collectionDelay
                // under the GARBAGE_COLLECTION timer id, and its handle is stored in
                // scheduledTask.
                collection.scheduledTask =
                    collection.asyncQueue.enqueueAfterDelay(
                        timerId,
                        delay,
                        nextRunnable
                    )
            }

            else -> {}
        }
    }
}
