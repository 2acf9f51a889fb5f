/*
 * Runs one action picked by the integer type, casting the single payload to whatever that branch
 * needs. Types 0 through 10 each have their own branch, and any other value treats the payload as
 * a ManagedStream. The class keeps no state beyond payload and type, so each instance is built for
 * one purpose. Branch 2 drains cleared weak references and then posts instanceManager.releaseTask
 * again, so cleanup repeats until the manager is stopped. Branch 1 blocks its thread while it
 * polls a flag on the main thread.
 */
package app.dispatch

import android.os.Handler
import android.os.Looper
import app.bridge.Controller
import app.callbacks.CheckDoneRunnable
import app.engine.FontPrefetcher
import app.firestore.core.FirestoreClient
import app.firestore.local.LocalStore
import app.firestore.remote.ManagedStream
import app.firestore.remote.StreamState
import app.jobs.JobWaiter
import app.lifecycle.Lifecycle
import app.messaging.MessageChannel
import app.plugin.FailRunnable
import app.tasks.ListUtils
import app.tasks.TaggedCallback
import app.ui.ActivityHost
import app.webview.InstanceManager
import app.webview.InstanceManagerApi
import app.webview.ReleaseListener
import app.webview.RemoveReferenceCallback
import app.work.TaskScheduler
import java.lang.ref.WeakReference

/**
 * Each branch casts payload directly, so the caller must pair each type with the matching payload
 * class, or the cast throws ClassCastException.
 */
class CallbackDispatchRunnable(
    val payload: Any?,
    val type: Int
) : Runnable {

    override fun run() {

        when (type) {

            9 -> {
                val localStore: LocalStore = (payload as FirestoreClient).localStore
                val task = Runnable { localStore.deleteAllFieldIndexes() }
                // The index deletion is wrapped in the persistence layer's runTransaction under
                // the label "Delete All Indexes" rather than called directly.
                localStore.persistence.runTransaction("Delete All Indexes", task)

            }

            10 -> {
                (payload as LocalStore).scheduler.start()
            }


            7 -> {
                val lifecycle =
                    payload as Lifecycle

                lifecycle.signal(false)
            }

            6 -> {
                val platformViewBuilder =
                    payload as io.flutter.plugin.platform.p_2

                platformViewBuilder.e(false)
            }

            5 -> {
                val task = payload as ActivityHost.PendingAction
                // This path runs the pending runnable at most once, because the field is cleared
                // after it runs and a later dispatch with the same PendingAction finds null. If
                // run() throws, the field stays set.
                val pending: Runnable? = task.pendingRunnable
                if (pending != null) {
                    pending.run()
                    task.pendingRunnable = null
                }
            }

            4 -> {
                val callback: Controller.Callback =
                    payload as Controller.Callback

                val bridge =
                    callback.outer

                // A new UpdateTask from the outer Controller object goes to that object's
                // scheduler, so nothing runs inline here.
                bridge.scheduler.schedule(bridge.UpdateTask())
            }

            3 -> {


                val scheduler = payload as TaskScheduler

                // The TaggedCallback wraps the scheduler itself with tag 25 and is submitted to
                // the scheduler's own dispatcher.
                val callback = TaggedCallback(scheduler, 25)

                scheduler.dispatcher.submit(callback)
            }

            2 -> {

                val instanceManager =
                    payload as InstanceManager

                // A stopped manager returns here before the drain and before the reschedule at the
                // end, which ends the periodic cleanup.
                if (instanceManager.stopped) {
                    return
                }

                // Release instances whose weak references were cleared, then check again later
                while (true) {

                    // poll() does not block. It returns null once the queue is empty, and that
                    // exits the loop.
                    val weakRef =
                        instanceManager.referenceQueue.poll() as WeakReference<Any>?
                            ?: break

                    val instanceId =
                        instanceManager.referenceIds.remove(weakRef)

                    // A reference with no recorded id is skipped, so nothing is removed or sent
                    // for it.
                    if (instanceId == null) {
                        continue
                    }

                    // The id is removed from both the strong and weak maps before the message is
                    // sent, so the native side stops holding the instance whatever the reply is.
                    instanceManager.strongInstances.remove(instanceId)
                    instanceManager.weakInstances.remove(instanceId)

                    val releaseListener: ReleaseListener = instanceManager.releaseListener
                    val callback = RemoveReferenceCallback(instanceId)
                    val api: InstanceManagerApi = releaseListener.api
                    val codec = InstanceManagerApi.codec
                    val messenger = api.binaryMessenger
                    // A new MessageChannel is built for each cleared id and sent the list made
                    // from that id. The reply goes to a TaggedCallback with tag 9 that wraps a
                    // RemoveReferenceCallback for the same id.
                    MessageChannel<Any?>(
                        messenger,
                        "dev.flutter.pigeon.webview_flutter_android.PigeonInternalInstanceManager.removeStrongReference",
                        codec,
                        null
                    ).send(ListUtils.listOf(instanceId), TaggedCallback(callback, 9))
                }

                // Rescheduling after the drain makes cleanup periodic: the next pass starts
                // cleanupInterval milliseconds after this one ends.
                instanceManager.handler.postDelayed(
                    instanceManager.releaseTask,
                    instanceManager.cleanupInterval
                )
            }

            1 -> {
                val jobWaiter = payload as JobWaiter

                try {
                    // A one-element array lets CheckDoneRunnable change the flag on the main
                    // thread while this thread keeps reading it.
                    val done = booleanArrayOf(true)

                    // With a 200 ms sleep between checks, 3000 checks give roughly 600 seconds of
                    // waiting before the timeout exception, plus the time spent posting.
                    var timeoutCounter = 3000

                    // Check on the main thread every 200 ms until the flag is cleared
                    while (done[0]) {
                        Handler(Looper.getMainLooper()).post(
                            CheckDoneRunnable(5, jobWaiter, done)
                        )

                        // The counter is checked after each post, so the 3000th post is followed
                        // directly by the throw, with no final sleep.
                        timeoutCounter--
                        if (timeoutCounter <= 0) {
                            throw Exception("Timeout waiting for the job to finish")
                        }

                        if (done[0]) {
                            Thread.sleep(200)
                        }
                    }

                } catch (e: Exception) {
                    // Any exception, including the timeout, is handed to FailRunnable with tag 4
                    // on the main thread instead of propagating out of run().
                    Handler(Looper.getMainLooper()).post(
                        FailRunnable(4, jobWaiter, e)
                    )
                }

                // This line sits after the try/catch, so currentJob is cleared on both the success
                // path and the failure path.
                jobWaiter.currentJob = null
            }

            0 -> {
                val timerCallback =
                    payload as AsyncQueue.TimerCallback

                val handle =
                    timerCallback.outer
                // checkThread is called first. The task runs only if scheduledFuture is still set,
                // so a timer whose future was cleared is skipped, and markDone comes before
                // task.run().
                handle.checkThread()

                if (timerCallback.scheduledFuture != null) {
                    timerCallback.markDone()
                    timerCallback.task.run()
                }
            }

            8 -> {

                val prefetcher =
                    payload as FontPrefetcher
                prefetcher.engine.jni.prefetchDefaultFontManager()
            }

            else -> {
                // This branch handles every type not listed above. The state becomes Healthy only
                // while isOpen() is true, and otherwise it is left unchanged.
                val stream = payload as ManagedStream
                if (stream.isOpen()) {
                    stream.state = StreamState.Healthy
                }
            }
        }
    }
}
