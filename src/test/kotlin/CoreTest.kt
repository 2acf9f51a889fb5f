/*
 * Robolectric tests for coroutine helpers, instance-ID utilities, callbacks and task dispatch.
 * Each test calls a helper directly with small inputs and asserts on the returned value, the
 * exception thrown, or a side effect such as a latch count, a thread name or a completed task.
 */
import app.AppOptions
import app.callback.Callbacks
import app.callback.InnerCallback
import app.coroutines.CoroutineHelpers
import app.dispatch.TaskDispatchRunnable
import app.firebase.AppInstance
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.gms.tasks.Tasks
import coroutines.Messages
import errors.CheckFailedException
import firebase.iid.impl.*
import kotlinx.coroutines.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executor
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext

@RunWith(RobolectricTestRunner::class)
class CoreTest {
    private val context get() = RuntimeEnvironment.getApplication()

    @Test fun CH1() {
        val sb = StringBuilder()
        CoroutineHelpers.appendValue(sb, 1, { "<$it>" })
        listOf<Any?>("s", null, 'c', 2).forEach { CoroutineHelpers.appendValue(sb, it, null) }
        // A transform wraps the value ("<1>"); without one, the value's string form is appended,
        // with null as "null", giving "<1>snullc2".
        assertEquals("<1>snullc2", sb.toString())
    }

    @Test fun CH2() {
        var dispatched = 0
        val dispatcher = Executor { dispatched++; it.run() }.asCoroutineDispatcher()
        var out: Result<Int>? = null
        CoroutineHelpers.runCoroutine<String, Int>({ length }, "abc", Continuation(dispatcher) { out = it })
        assertEquals(Result.success(3), out)
        // The block runs with "abc" as receiver, its result 3 goes to the continuation, and the
        // dispatcher is used exactly once.
        assertEquals(1, dispatched)
        val broken = object : CoroutineDispatcher() {
            override fun dispatch(context: CoroutineContext, block: Runnable) = throw IllegalStateException("down")
        }
        assertThrows(Throwable::class.java) {
            CoroutineHelpers.runCoroutine<String, Int>({ length }, "abc", Continuation(broken) { out = it })
        }
        // When dispatch throws, the exception escapes runCoroutine, yet the continuation still
        // receives a failure.
        assertTrue(out!!.isFailure)
    }

    @Test fun CH3() {
        CoroutineHelpers.checkRequirement(1, "m %s", true)
        val e = assertThrows(CheckFailedException::class.java) { CoroutineHelpers.checkRequirement(5, "bad %s", false) }
        // The expected text is "bad %s5", the value appended after the unfilled placeholder.
        assertEquals(Messages.format("bad %s", 5), e.message)
    }

    @Test fun CH4() = runBlocking {
        assertEquals(1, CoroutineHelpers.withTimeout(1000) { 1 })
        // A 10 ms limit on a 1000 ms delay throws TimeoutCancellationException.
        assertThrows(TimeoutCancellationException::class.java) { runBlocking { CoroutineHelpers.withTimeout(10) { delay(1000) } } }
        Unit
    }

    @Test fun IID1() {
        val info = AppVersionInfo(context)
        assertEquals("7", info.getAppVersion())
        // Both values come from the test application's package info.
        assertEquals("1.7.0", info.getVersionName())
    }

    @Test fun IID2() {
        fun id(appId: String, sender: String? = null) =
            AppVersionInfo.resolveAppId(AppInstance(context, AppInstance.DEFAULT_NAME, AppOptions(appId, sender)))
        // An explicit sender id wins over the id taken from the app id.
        assertEquals("99", id("1:123:android:abc", "99"))
        // Without a sender, the second colon-separated part of the app id is used:
        // "1:123:android:abc" gives "123".
        assertEquals("123", id("1:123:android:abc"))
        // An app id with no colon is returned whole.
        assertEquals("app", id("app"))
        assertNull(id("1:"))
        // An empty second part gives null.
        assertNull(id("1::x"))
    }

    @Test fun IID4() {
        assertEquals("t", TokenExtractor.INSTANCE.then(Tasks.forResult(StaticTokenResult("t"))))
        val latch = CountDownLatch(1)
        CountDownListener(latch).onComplete(Tasks.forException<Any>(Exception()))
        // The listener counts down even when the task failed.
        assertEquals(0, latch.count)
        val thread = Thread.currentThread()
        for (e in listOf(DirectExecutor.INSTANCE, ImmediateExecutor.INSTANCE, InlineExecutor.INSTANCE)) {
            var ran: Thread? = null
            e.execute { ran = Thread.currentThread() }
            // All three executors run the command on the calling thread.
            assertSame(thread, ran)
        }
    }

    @Test fun IID5() {
        val executor = IidExecutorFactory.createExecutor()
        val name = executor.submit<String> { Thread.currentThread().name }.get()
        assertTrue(name, name.contains("firebase-iid-executor"))
        // A single thread whose name contains "firebase-iid-executor".
        assertEquals(1, executor.maximumPoolSize)
        val app = AppInstance(context, "iid5", AppOptions("1:5:a:b", null))
        val iid = IidComponentFactory.INSTANCE.create { if (it == AppInstance::class.java) app else null }
        assertTrue(iid is com.google.firebase.iid.FirebaseInstanceId)
        // The component factory builds a FirebaseInstanceId from the app provider, and the
        // executor factory turns that instance into TokenEvents.
        assertTrue(IidExecutorFactory.INSTANCE.create { iid } is token.TokenEvents)
    }

    @Test fun IC1() {
        InnerCallback(Callbacks()).handle(null, null)
        // A null inner callback throws NullPointerException when handled.
        assertThrows(NullPointerException::class.java) { InnerCallback(null).handle(null, null) }
    }

    @Test fun TD0() {
        val cause = OutOfMemoryError()
        val oom = assertThrows(OutOfMemoryError::class.java) { TaskDispatchRunnable(cause, 0).run() }
        assertSame(cause, oom.cause)
        // An OutOfMemoryError is rethrown as a new OutOfMemoryError whose cause is the original.
        assertTrue(oom.message!!.startsWith("Firestore (25.1.3) ran out of memory"))
        val e = assertThrows(RuntimeException::class.java) { TaskDispatchRunnable(IllegalStateException(), 0).run() }
        // Any other throwable becomes a RuntimeException carrying the internal error message.
        assertEquals("Internal error in Cloud Firestore (25.1.3).", e.message)
    }

    @Test fun TD1() {
        val source = TaskCompletionSource<Void?>()
        TaskDispatchRunnable(source, 1).run()
        assertTrue(source.task.isSuccessful)
        // Kind 1 completes the source successfully with a null result.
        assertNull(source.task.result)
    }
}
