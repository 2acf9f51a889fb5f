/*
 * Robolectric tests for the dispatch runnables that route a numbered kind to a target object:
 * TaskRunnable, ActionRunnable, CallbackDispatchRunnable, TaskDispatchRunnable, MultiTaskRunnable
 * and PigeonCallbackDispatcher. Each test builds a small target, runs one kind, and checks side
 * effects collected in log or on the target. idle drains the main looper for work the runnables
 * post there. fails returns the exception a runnable throws, or null if it finishes. profileLog
 * and noProfile check the single outcome line expected under the ProfileInstaller tag.
 */
import android.content.Intent
import android.os.Looper.getMainLooper
import android.view.*
import android.webkit.CookieManager
import android.widget.*
import androidx.appcompat.widget.Toolbar
import app.actions.*
import app.bridge.Controller
import app.concurrent.ResolvableFuture
import app.dispatch.*
import app.engine.FontPrefetcher
import app.events.EventProcessor
import app.events.model.Event
import app.futures.*
import app.jobs.JobWaiter
import app.lifecycle.Lifecycle
import app.operations.*
import app.pigeon.PigeonCallbackDispatcher
import app.tasks.ActionRunnable
import app.ui.*
import app.work.TaskScheduler
import channel.Channel
import com.google.android.gms.tasks.TaskCompletionSource
import com.razorpay.MagicXActivity
import content.ContentHost
import events.*
import io.flutter.embedding.engine.*
import media.Player
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowLog
import pending.PendingAction
import timing.ScheduledAction
import ui.MenuActivity
import work.*
import java.io.IOException
import java.util.concurrent.*
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class RunnablesTest {
    private val app = RuntimeEnvironment.getApplication()
    private val log = ArrayList<Any?>()
    /**
     * Compares the whole log, so order and count must match exactly.
     */
    private fun logged(vararg v: Any?) = assertEquals(v.toList(), log)
    private fun idle() = shadowOf(getMainLooper()).idle()
    private fun fails(r: Runnable) = try { r.run(); null } catch (e: Exception) { e }
    private fun profileLog() = ShadowLog.getLogsForTag("ProfileInstaller").map { it.msg }
    private val noProfile = listOf("result 6: null")

    @Test fun tr0() { TaskRunnable(ActionHandler { log += 0 }, 0).run(); logged(0) }

    @Test fun tr3_liveHandleOnly() {
        val es = List(3) { DelayedWork.Entry() }
        // Three handles: live, already cancelled and already executed.
        es[1].cancelled = true; es[2].executed = true
        for (e in es) {
            val w = DelayedWork(object : DelayedWork.Handle(e) { override fun cancel() { log += e; super.cancel() } }, Runnable {})
            TaskRunnable(w, 3).run()
            assertNull(w.pendingTask)
        }
        // Only the live handle's cancel is called, though pendingTask is cleared in every case.
        logged(es[0]); assertTrue(es[0].cancelled)
    }

    @Test fun tr4_fifoUntilActive() {
        val host = ContentHost()
        // Action 1 sets activeContent, which must halt the queue.
        for (i in 0..2) host.pendingActions += PendingAction { log += i; if (i == 1) host.activeContent = "c" }
        TaskRunnable(host, 4).run()
        // Actions run in order until content becomes active; the third stays queued.
        logged(0, 1); assertEquals(1, host.pendingActions.size)
    }

    /**
     * Activity created with an "items" extra of "[7]" for the script tests.
     */
    private fun magicX() = Robolectric.buildActivity(MagicXActivity::class.java, Intent().putExtra("items", "[7]")).setup().get()

    @Test fun tr5_cartScript() {
        val a = magicX(); TaskRunnable(a, 5).run()
        // Kind 5 evaluates JavaScript that embeds the items list.
        assertTrue(shadowOf(a.a).lastEvaluatedJavascript.contains("'items': [7]}"))
    }

    @Test fun tr6() { TaskRunnable(mapOf(Subscriber { log += 6 } to 0).entries.first(), object : Publisher {}).run(); logged(6) }

    /**
     * Kind 7 on the application logs the install outcome "result 6: null".
     */
    @Test fun tr7_profileOutcome() { TaskRunnable(app, 7).run(); assertEquals(noProfile, profileLog()) }

    @Test fun tr9_collapse() {
        val item = RoboMenuItem().apply { actionView = View(app); expandActionView() }
        val bar = Toolbar().apply { P = Toolbar.ExpandedActionViewMenuPresenter() }
        TaskRunnable(bar, 9).run()
        // With no expanded item on the presenter, kind 9 does nothing.
        assertTrue(item.isActionViewExpanded)
        bar.P!!.b = item
        TaskRunnable(bar, 9).run()
        // Once the presenter holds the item, kind 9 collapses its action view.
        assertFalse(item.isActionViewExpanded)
    }

    @Test fun ar0_ar1_ar3_ar5() {
        ActionRunnable(Channel.Handler.Reply { log += it }, 0).run()
        ActionRunnable(ScheduledAction { log += 1 }, 1).run()
        ActionRunnable(WorkItem { log += 3 }, 3).run()
        ActionRunnable(Player.Listener { log += 5 }, 5).run()
        // The Reply's argument is null, so null is logged first.
        logged(null, 1, 3, 5)
    }

    @Test fun ar4_menuRebuilt() {
        val a = Robolectric.buildActivity(MenuActivity::class.java).setup().get()
        a.items += "x"; idle()
        // Adding an item alone does not rebuild the options menu.
        assertEquals(0, shadowOf(a).optionsMenu.size())
        // Kind 4 rebuilds the menu, which is applied after idle.
        ActionRunnable(a, 4).run(); idle()
        assertEquals(1, shadowOf(a).optionsMenu.size())
    }

    @Test fun cd1_waitOrFail() {
        val job = FutureTask { 1 }; val w = JobWaiter(job)
        val t = thread { CallbackDispatchRunnable(w, 1).run() }
        // About 450 ms of idling with the job unfinished: the waiting thread is still blocked.
        repeat(3) { idle(); Thread.sleep(150) }
        assertTrue(t.isAlive)
        job.run()
        while (t.isAlive) { idle(); Thread.sleep(5) }
        // After the job finishes, currentJob and failure are both cleared.
        idle(); assertNull(w.currentJob); assertNull(w.failure)
        val f = JobWaiter(FutureTask { 1 })
        // Interrupting the waiting thread makes its wait fail with InterruptedException.
        thread { CallbackDispatchRunnable(f, 1).run() }.apply { interrupt(); join() }
        assertNull(f.currentJob); assertNull(f.failure)
        // The failure is stored only after idle, so it is posted to the main looper.
        idle(); assertTrue(f.failure is InterruptedException)
    }

    @Test fun cd3_onDispatcher() {
        val s = TaskScheduler(Executors.newSingleThreadExecutor())
        s.pending += Runnable { log += Thread.currentThread() }
        CallbackDispatchRunnable(s, 3).run()
        // Shutdown and waiting ensure the queued runnable has run before log is read.
        s.dispatcher.shutdown(); s.dispatcher.awaitTermination(5, TimeUnit.SECONDS)
        // The pending runnable ran on the dispatcher's thread, not the caller's.
        assertNotSame(Thread.currentThread(), log.single())
    }

    @Test fun cd4_update() {
        val c = Controller(); CallbackDispatchRunnable(c.Callback(), 4).run()
        // The update is posted, so the counter changes only after idle.
        assertEquals(0, c.updates); idle(); assertEquals(1, c.updates)
    }

    @Test fun cd5_once() {
        val p = ActivityHost.PendingAction(Runnable { log += 5 })
        repeat(2) { CallbackDispatchRunnable(p, 5).run() }
        // A second dispatch is a no-op because the first clears pendingRunnable.
        logged(5); assertNull(p.pendingRunnable)
    }

    @Test fun cd7() { val l = Lifecycle(); l.start(); CallbackDispatchRunnable(l, 7).run(); assertEquals(false, l.active) }

    @Test fun cd8() { val j = FlutterJNI(); CallbackDispatchRunnable(FontPrefetcher(FlutterEngine(j)), 8).run(); assertNotNull(j.defaultFont) }

    /**
     * Callbacks run in list order.
     */
    @Test fun td2() { TaskDispatchRunnable(CallbackHolder(listOf(Runnable { log += 1 }, Runnable { log += 2 })), 2).run(); logged(1, 2) }

    @Test fun td3() { TaskDispatchRunnable(Closer { log += 3 }, 3).run(); logged(3) }

    @Test fun td4_loaderAndSession() {
        val a = magicX(); val c = CookieManager.getInstance(); c.setCookie("https://x.test", "s=1")
        TaskDispatchRunnable(a, 4).run()
        // Kind 4 detaches e from its parent and clears all cookies.
        assertNull(a.e.parent); assertNull(c.getCookie("https://x.test"))
    }

    @Test fun td5_ownThread() {
        TaskDispatchRunnable(app, 5).run()
        // Kind 5 does kind 7's profile work on another thread; poll up to 500 times at 10 ms for
        // the log line.
        repeat(500) { if (profileLog().isEmpty()) Thread.sleep(10) }
        assertEquals(noProfile, profileLog())
    }

    @Test fun td6() { val l = Lifecycle(); TaskDispatchRunnable(l, 6).run(); assertEquals(true, l.active) }

    @Test fun mt0_resultOrFailure() {
        val ok = TaskCompletionSource<Any?>(); val bad = TaskCompletionSource<Any?>(); val e = IllegalStateException()
        MultiTaskRunnable(0, ok, Callable { 7 }).run(); assertEquals(7, ok.task.result)
        // A throwing callable fails the task with the same exception and makes run throw a wrapper
        // whose cause is it.
        assertSame(e, fails(MultiTaskRunnable(0, bad, Callable { throw e }))?.cause); assertSame(e, bad.task.exception)
    }

    @Test fun mt9() { MultiTaskRunnable(9, DefaultOperationRunner(), OperationRunner.Operation { log += 9 }).run(); logged(9) }

    @Test fun mt10() { MultiTaskRunnable(10, EventProcessor { log += it.name }, Event("e")).run(); logged("e") }

    @Test fun mt13_failRethrown() {
        val f = ResolvableFuture(); val e = IllegalStateException()
        MultiTaskRunnable(13, Runnable { log += 13 }, SettableTaskCompleter(f)).run()
        logged(13)
        // A failing runnable records the failure in the future and rethrows it.
        assertSame(e, fails(MultiTaskRunnable(13, Runnable { throw e }, SettableTaskCompleter(f))))
        assertSame(e, fails { f.get() }?.cause)
    }

    @Test fun mt14_firstWins() {
        val f = ResolvableFuture(); val g = ResolvableFuture()
        // Three completions: null, 2, then an IOException.
        for (r in listOf(null, 2, IOException())) MultiTaskRunnable(14, SettableTaskCompleter(f), Callable { if (r is IOException) throw r else r }).run()
        // Only the first counts: null is stored as NULL_VALUE, and get() returns null.
        assertNull(f.get()); assertSame(ResolvableFuture.NULL_VALUE, f.value)
        MultiTaskRunnable(14, SettableTaskCompleter(g), Callable { throw IOException() }).run()
        // On a fresh future, the IOException shows up as the cause of get()'s failure.
        assertTrue(fails { g.get() }?.cause is IOException)
    }

    @Test fun mt15_permitOnFailure() {
        val jobs = ArrayList<Runnable>()
        val ex = LimitedExecutor(1) { jobs += it }
        ex.execute { throw IllegalStateException() }; ex.execute { log += 15 }
        // With one permit, the second job waits until the first ends.
        assertEquals(1, jobs.size)
        assertTrue(fails(jobs[0]) is IllegalStateException)
        // The first job throws, yet still releases its permit and passes on the queued job.
        assertEquals(2, jobs.size); jobs[1].run()
        // After both jobs, the single permit is back.
        logged(15); assertEquals(1, ex.permits.availablePermits())
    }

    @Test fun pdc_classes() {
        fun c(vararg k: Class<*>) = PigeonCallbackDispatcher(arrayOf(*k), 0).c(FrameLayout(app))
        val t = TextView::class.java
        // True only if some class matches FrameLayout; no classes give false.
        assertTrue(c(t, ViewGroup::class.java)); assertFalse(c(t)); assertFalse(c())
    }

    @Test fun pdd_kinds() {
        PigeonCallbackDispatcher(T0.j_2 { log += 24 }, 24).d()
        PigeonCallbackDispatcher(T0.l_2({ listOf(app, app) }, { c, m -> log += c to m }), 0).d()
        // The l_2 case calls its consumer once per supplied item, each with 1.
        logged(24, app to 1, app to 1)
    }
}
