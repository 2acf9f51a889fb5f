/*
 * Puts sixteen private routines, plus a fallback, behind one Runnable. run() maps type to a
 * routine, and each routine casts firstObj and secondObj to what it needs. Most routines pair a
 * TaskCompletionSource or SettableTaskCompleter with some work, run that work on the current
 * thread, and record the result or exception so a waiting caller can observe it. Types 1, 2 and 5
 * block with Tasks.await, and Tasks.await throws if called on the main thread, so these must run
 * on a worker thread. Type 5 can build a type 6 instance with the reversed constructor, execute it
 * elsewhere and await it.
 */
package app.dispatch

import android.content.Context
import app.actions.TaskRunnable
import app.collections.ArrayUtils
import app.components.ProviderCollection
import app.concurrent.ResolvableFuture
import app.errors.ErrorReporter
import app.events.EventProcessor
import app.events.model.Event
import app.fcm.TokenMap
import app.firebase.AppInstance
import app.firebasecore.AppInfoTask
import app.firebasecore.CoreInitializer
import app.firebasecore.CoreMessages
import app.firestore.api.ClientProvider
import app.firestore.core.FirestoreClient
import app.firestore.core.OnlineStateKind
import app.firestore.remote.NetworkReachability
import app.firestore.remote.OnlineState
import app.firestore.remote.RemoteStore
import app.futures.LimitedExecutor
import app.futures.SettableTaskCompleter
import app.listeners.ListenerRegistry
import app.messaging.EventStream
import app.messaging.MessageChannel
import app.notifications.NotificationProxy
import app.notifications.ResultSupplier
import app.operations.DefaultOperationRunner
import app.operations.OperationRunner
import app.plugin.FirestoreApi
import app.plugin.FirestoreRegistry
import app.plugin.FirestoreResult
import app.plugin.ReplyHandler
import inject.ValueProvider
import app.webview.JavaScriptChannel
import app.webview.JavaScriptChannelApi
import app.webview.PigeonRegistrar
import app.webview.PostMessageCallback
import app.webview.ProxyApiRegistrar
import com.google.android.gms.common.internal.Preconditions
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.gms.tasks.Tasks
import com.google.firebase.messaging.FirebaseMessaging
import io.flutter.plugins.firebase.core.FlutterFirebasePlugin
import io.flutter.plugins.firebase.core.FlutterFirebasePluginRegistry
import java.util.ArrayList
import java.util.HashMap
import java.util.Objects
import java.util.concurrent.Callable
import java.util.concurrent.Semaphore

/**
 * Runs one task chosen by type. Any type outside 0..15 runs onReachabilityChange.
 */
class MultiTaskRunnable(
    val type: Int,
    val firstObj: Any?,
    val secondObj: Any?
) : Runnable {

    // Takes the two objects in reverse order; the flag is not used.
    constructor(
        secondObj: Any?,
        firstObj: Any?,
        type: Int,
        flag: Boolean
    ) : this(type, firstObj, secondObj)

    /**
     * Type 0 makes the callable's return value the task result, null included. On failure the
     * exception is set on the source and also rethrown wrapped in RuntimeException, so the
     * executing thread sees it as well.
     */
    private fun completeFromCallable() {

        val taskCompletionSource =
            firstObj as TaskCompletionSource<Any?>

        val callable =
            secondObj as Callable<Any?>

        try {
            val result = callable.call()
            taskCompletionSource.setResult(result)
        } catch (e: Exception) {
            taskCompletionSource.setException(e)
            throw RuntimeException(e)
        }
    }

    /**
     * Type 1 only sets initialized on its first run. On later runs it first waits for
     * didReinitializeFirebaseCore to finish, then collects an InitializeResponse for every app.
     */
    private fun initializeCore() {

        val initializer =
            secondObj as CoreInitializer

        val taskCompletionSource =
            firstObj as TaskCompletionSource<Any?>

        try {

            if (!initializer.initialized) {

                initializer.initialized = true

            } else {

                Tasks.await(
                    FlutterFirebasePluginRegistry.didReinitializeFirebaseCore()
                )
            }

            val firebaseAppList: ArrayList<AppInstance>

            // Copying the values under AppInstance.LOCK means that apps added or removed while the
            // loop runs do not affect this pass.
            synchronized(AppInstance.LOCK) {

                firebaseAppList =
                    ArrayList(AppInstance.INSTANCES.values)
            }

            val results =
                ArrayList<Any?>(firebaseAppList.size)

            for (firebaseApp in firebaseAppList) {

                val appInfoSource =
                    TaskCompletionSource<Any?>()

                // Each AppInfoTask runs on the cached thread pool while this thread waits for it,
                // so apps are handled one at a time and results keep the order of the snapshot.
                // Any failure, including a response of the wrong type, fails the whole task.
                FlutterFirebasePlugin.cachedThreadPool.execute(
                    AppInfoTask(initializer, firebaseApp, appInfoSource, 1)
                )

                val firebaseAppResult =
                    Tasks.await(appInfoSource.task) as CoreMessages.InitializeResponse

                results.add(firebaseAppResult)
            }

            taskCompletionSource.setResult(results)

        } catch (e: Exception) {

            taskCompletionSource.setException(e)
        }
    }

    /**
     * Type 2 queues TaskRunnable type 10 for the client on its async queue, waits for it to
     * finish, then replies through the FirestoreResult.
     */
    private fun refreshFirestoreConnection() {

        val instance =
            firstObj as FirestoreApi.FirestoreInstance

        val firestoreResult =
            secondObj as FirestoreResult

        try {
            val provider: ClientProvider =
                FirestoreRegistry.getFirestore(instance).k

            val task: Task<Void>

            // ensureConfigured, ensureRunning and enqueue run under the provider's monitor, so
            // setup and queuing happen as one step. The await comes after the block, so the lock
            // is not held while waiting.
            synchronized(provider) {
                provider.ensureConfigured()
                val client: FirestoreClient =
                    provider.client
                client.ensureRunning()
                val runnable = TaskRunnable(client, 10)
                task = client.asyncQueue.enqueue(runnable)
            }

            Tasks.await(task)

            val resultList =
                firestoreResult.results

            // A null is inserted at the front of the results before sending, so results holding
            // [a] would be sent as [null, a].
            resultList.add(0, null)

            firestoreResult.reply.send(resultList)

        } catch (e: Exception) {

            // On failure nothing is sent on the reply here. The exception and the same result
            // object go to ErrorReporter instead.
            ErrorReporter.report(
                firestoreResult,
                e
            )
        }
    }

    private fun deliverToSink() {

        val sink =
            firstObj as EventStream.Handler.Sink

        // Type 3 forwards the map to the sink unchanged. A second object that is not a HashMap
        // fails the cast before deliver is called.
        val values =
            secondObj as HashMap<*, *>

        sink.deliver(
            values
        )
    }

    /**
     * Type 4 stores the "enabled" flag under export_to_big_query in the messaging preferences,
     * then calls NotificationProxy.configure. A missing key makes requireNonNull throw, and a
     * non-Boolean value fails the cast. Both happen before anything is written, and both end in
     * setException.
     */
    private fun setDeliveryMetricsExport() {

        val map =
            secondObj as Map<*, *>

        val taskCompletionSource =
            firstObj as TaskCompletionSource<Any?>

        try {

            val firebaseMessaging =
                FirebaseMessaging.d()

            val enabledObj: Any? =
                map["enabled"]

            Objects.requireNonNull(enabledObj)

            val enabled: Boolean =
                enabledObj as Boolean

            val firebaseApp =
                AppInstance.getInstance()

            // checkActive runs before the app's context is used to open the preferences.
            firebaseApp.checkActive()

            // apply writes asynchronously.
            firebaseApp.context.getSharedPreferences("com.google.firebase.messaging", Context.MODE_PRIVATE).edit()
                .putBoolean("export_to_big_query", enabled).apply()

            // apply() queues the preference write without waiting, so the configure call below may
            // run before the write reaches disk.
            val messagingRpc =
                firebaseMessaging.d

            val retainFlag =
                firebaseMessaging.m()

            NotificationProxy.configure(
                firebaseMessaging.c,
                messagingRpc,
                retainFlag
            )

            taskCompletionSource.setResult(null)

        } catch (e: Exception) {

            taskCompletionSource.setException(e)
        }
    }

    /**
     * Type 5 waits for a token from one of two sources and completes with a TokenMap holding it
     * under "token". If the awaited value is not a String, the cast fails and the error goes to
     * setException.
     */
    private fun getMessagingToken() {

        val taskCompletionSource =
            firstObj as TaskCompletionSource<Any?>

        try {

            val firebaseMessaging =
                FirebaseMessaging.d()

            val firebaseInstallationsApi =
                firebaseMessaging.b

            val tokenTask: Task<*>

            // When firebaseMessaging.b is null, type 6 runs on firebaseMessaging.g and fills
            // completionSource. The reversed-argument constructor makes completionSource firstObj,
            // as blockingGetToken expects.
            if (firebaseInstallationsApi != null) {

                tokenTask =
                    firebaseInstallationsApi.fetchToken()

            } else {

                val completionSource =
                    TaskCompletionSource<Any?>()

                val runnable =
                    MultiTaskRunnable(
                        firebaseMessaging,
                        completionSource,
                        6,
                        false
                    )

                firebaseMessaging.g.execute(runnable)

                tokenTask =
                    completionSource.task
            }

            // This blocks until the chosen task completes. For the nested runnable, that means
            // waiting until the executor it was handed to has run it.
            val token =
                Tasks.await(tokenTask) as String

            val resultMap =
                TokenMap()

            resultMap["token"] = token

            taskCompletionSource.setResult(resultMap)

        } catch (e: Exception) {

            taskCompletionSource.setException(e)
        }
    }

    /**
     * Type 6 passes whatever instance.a() returns or throws straight to the completion source.
     * firstObj must be the source and secondObj the FirebaseMessaging instance.
     */
    private fun blockingGetToken() {

        val taskCompletionSource =
            firstObj as TaskCompletionSource<Any?>

        val instance =
            secondObj as FirebaseMessaging

        try {
            taskCompletionSource.setResult(
                instance.a()
            )
        } catch (e: Exception) {
            taskCompletionSource.setException(e)
        }
    }


    /**
     * Type 7 completes the source with the value from compute(). Unlike type 0, an exception is
     * only recorded here and is not rethrown.
     */
    private fun completeFromSupplier() {

        val taskCompletionSource =
            firstObj as TaskCompletionSource<Any?>

        val supplier =
            secondObj as ResultSupplier

        try {

            val token = supplier.compute()

            taskCompletionSource.setResult(
                token
            )

        } catch (e: Exception) {

            taskCompletionSource.setException(e)
        }
    }

    /**
     * Type 8 sends the channel object and the message as a two-item list over the postMessage
     * channel, using the registrar's codec. The reply is handled by a ReplyHandler with tag 6
     * around a new PostMessageCallback.
     */
    private fun postJavaScriptMessage() {

        val callback =
            PostMessageCallback()

        val connector =
            firstObj as JavaScriptChannel

        val api: JavaScriptChannelApi =
            connector.api

        val message: String =
            secondObj as String

        // The cast to ProxyApiRegistrar throws if the api holds any other registrar type.
        val proxy: PigeonRegistrar =
            api.registrar as ProxyApiRegistrar

        val codec =
            proxy.getCodec()

        MessageChannel<Any?>(
            proxy.binaryMessenger,
            "dev.flutter.pigeon.webview_flutter_android.JavaScriptChannel.postMessage",
            codec,
            null
        ).send(
            ArrayUtils.toList(
                arrayOf(
                    connector,
                    message
                )
            ),
            ReplyHandler(callback, 6)
        )
    }

    /**
     * Type 9 requires DefaultOperationRunner for the cast, although the object is then used only
     * through OperationRunner.
     */
    private fun runOperation() {

        val service: OperationRunner =
            firstObj as DefaultOperationRunner

        val request =
            secondObj as OperationRunner.Operation

        service.execute(
            request
        )
    }

    private fun processEvent() {

        val processor =
            firstObj as EventProcessor
        // Type 10 hands the event to the processor on the current thread. Both objects must have
        // the exact expected types.
        val event =
            secondObj as Event
        processor.process(event)
    }

    /**
     * Type 11 throws NullPointerException from checkNotNull for a null listener before any lock is
     * taken.
     */
    private fun removeStorageListener() {

        val listeners =
            firstObj as com.google.firebase.storage.B_2

        val listener =
            secondObj

        Preconditions.checkNotNull(
            listener
        )

        // The two field removals and the ListenerRegistry removal happen inside one synchronized
        // block, so other code locking the same object never sees only part of the removal.
        synchronized(listeners.c.a) {

            listeners.b.remove(
                listener
            )

            listeners.a.remove(
                listener
            )

            ListenerRegistry.instance.remove(
                listener
            )
        }
    }

    /**
     * Type 12 queues the provider in pendingProviders while values is null. Once values exists, it
     * calls provider.get() right away and adds the result.
     */
    private fun addProvider() {

        val collection =
            firstObj as ProviderCollection

        val provider =
            secondObj as ValueProvider<*>

        // The null check and the add run under the collection's lock, so they act as one step
        // against other code holding that lock.
        synchronized(collection) {

            if (collection.values == null) {

                collection.pendingProviders.add(
                    provider
                )

            } else {

                collection.values.add(
                    provider.get()
                )
            }
        }
    }

    /**
     * Type 13 fails the completer and rethrows the same exception when the runnable throws. On
     * success nothing is recorded here.
     */
    private fun runOrFail() {

        val otherRunnable =
            firstObj as Runnable

        val taskCompletionSource =
            secondObj as SettableTaskCompleter

        try {

            otherRunnable.run()

        } catch (e: Exception) {

            taskCompletionSource.fail(
                e
            )

            throw e
        }
    }

    /**
     * Type 14 writes the callable's result directly into the future behind out.outer.
     */
    private fun completeFuture() {

        val otherCallable =
            secondObj as Callable<*>

        val out =
            firstObj as SettableTaskCompleter

        try {

            val result =
                otherCallable.call()

            val task =
                out.outer

            // A null result is stored as the future's null placeholder
            val safeResult: Any?

            if (result != null) {

                safeResult = result

            } else {

                safeResult =
                    ResolvableFuture.NULL_VALUE
            }

            // The compare-and-set succeeds only while the future still holds null. If a value is
            // already there, the result is dropped and complete() is not called, so listeners are
            // not notified a second time.
            if (ResolvableFuture.atomicHelper.compareAndSetValue(
                    task,
                    null,
                    safeResult
                )
            ) {

                ResolvableFuture.complete(task)
            }

        } catch (e: Exception) {

            // Exceptions from the callable, the compare-and-set or complete() all end up in the
            // completer's fail.
            out.fail(e)
        }
    }

    /**
     * Type 15 releases the semaphore permit and calls drain in the finally block, so both happen
     * even when the task throws. The release comes before drain.
     */
    private fun runWithPermit() {

        val otherRunnable =
            secondObj as Runnable

        val holder =
            firstObj as LimitedExecutor

        val semaphore: Semaphore =
            holder.permits

        try {

            otherRunnable.run()

        } finally {

            semaphore.release()

            holder.drain()
        }
    }

    /**
     * This is the fallback for any type outside 0 to 15. For example, REACHABLE while ONLINE, or
     * UNREACHABLE while OFFLINE, does nothing. REACHABLE while OFFLINE restarts the streams when
     * networkEnabled is true.
     */
    private fun onReachabilityChange() {

        val remoteStore =
            firstObj as RemoteStore

        val state: NetworkReachability =
            secondObj as NetworkReachability

        val reachable =
            state == NetworkReachability.REACHABLE

        val onlineState: OnlineState =
            remoteStore.onlineState

        // Restart unless the new reachability already matches the online state
        if (
            (!reachable || onlineState.current != OnlineStateKind.ONLINE) &&
            (state != NetworkReachability.UNREACHABLE || onlineState.current != OnlineStateKind.OFFLINE) &&
            remoteStore.networkEnabled
        ) {

            Logger.debug(
                "RemoteStore",
                "Restarting streams for network reachability change."
            )

            // The streams are stopped and the online state set to UNKNOWN before both streams are
            // reset and started again.
            remoteStore.networkEnabled = false

            remoteStore.stopStreams()

            onlineState.updateState(
                OnlineStateKind.UNKNOWN
            )

            remoteStore.listenStream.reset()

            remoteStore.requestStream.reset()

            remoteStore.startStreams()
        }
    }

    /**
     * Types 0 to 15 map one-to-one to the routines above. Any other value, negatives included,
     * falls to onReachabilityChange, which casts firstObj to RemoteStore.
     */
    override fun run() {

        when (type) {

            0 -> completeFromCallable()

            1 -> initializeCore()

            2 -> refreshFirestoreConnection()

            3 -> deliverToSink()

            4 -> setDeliveryMetricsExport()

            5 -> getMessagingToken()

            6 -> blockingGetToken()

            7 -> completeFromSupplier()

            8 -> postJavaScriptMessage()

            9 -> runOperation()

            10 -> processEvent()

            11 -> removeStorageListener()

            12 -> addProvider()

            13 -> runOrFail()

            14 -> completeFuture()

            15 -> runWithPermit()

            else -> onReachabilityChange()
        }
    }
}
