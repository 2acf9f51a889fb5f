/*
 * Robolectric tests for instance-ID token requests, session-handler choice, component providers,
 * and ResultDispatcher handlers that load checkout configuration, cache a script, forward bridge
 * calls and request in-app reviews. bg runs blocking work on a fresh single-thread executor,
 * because Tasks.await may not block the main thread. rd builds a dispatcher from a type number, a
 * delegate and a payload. opt wraps a view whose load and error callbacks append to log, so a test
 * can read what the handler reported from log alone.
 */
import adapter.TaskAdapter
import app.AppOptions
import app.firebase.AppInstance
import com.android.vending.InAppReviewService
import com.google.android.gms.tasks.*
import com.google.firebase.iid.FirebaseInstanceId
import com.razorpay.*
import firebase.iid.impl.*
import inject.ValueProvider
import org.junit.Assert.*
import org.junit.*
import org.junit.runner.*
import org.robolectric.*
import playcore.ServiceBinder
import review.*
import scheduling.*
import session.*
import sessionhandler.*
import token.TokenEvents
import java.io.*
import java.util.concurrent.*

@RunWith(RobolectricTestRunner::class)
class InstanceIdTest {
    private val ctx get() = RuntimeEnvironment.getApplication()
    private fun <T> bg(f: () -> T): T = Executors.newSingleThreadExecutor().submit(f).get()
    // Reads from the "rzp_checkout" preferences, where the handlers below persist values.
    private fun pref(k: String) = ctx.getSharedPreferences("rzp_checkout", 0).getString(k, null)
    private val log = mutableListOf<String>()
    private fun rd(t: Int, d: Any?, p: Any?) = ResultDispatcher(t).apply { delegate = d; payload = p }
    // Type-3 dispatcher: callbacks record "load<arg>" for loads and "<code> <message>" for errors.
    private fun opt(c: q_2) = rd(3, c, q0_2(object : h_2(ctx, h_2.View { log += "load$it" }) {
        override fun a(c: Int, m: String) { log += "$c $m" }
    }))

    @Test fun IID3() {
        val app = AppInstance(ctx, AppInstance.DEFAULT_NAME, AppOptions("1:5:a:x", null))
        val iid = IidComponentFactory.INSTANCE.create { app } as FirebaseInstanceId
        (IidExecutorFactory.INSTANCE.create { iid } as TokenEvents).addListener { log += it }
        fun req(sc: String) = TokenRequestContinuation(iid, "s3", sc).then(Tasks.forResult(null)) as Task<*>
        fun token(t: Task<*>) = (bg { Tasks.await(t) } as TokenResult).token
        val g = CountDownLatch(1)
        // Parks the instance's executor on a latch so the first request stays pending.
        iid.a.execute { g.await() }
        val a = req("x")
        // A second request for the same scope while the first is pending returns the same Task
        // instead of starting another fetch.
        assertSame(a, req("x"))
        g.countDown()
        val t = token(a)
        val c = req("x")
        // Once resolved, the pending map is empty and a repeat request completes at once from the
        // stored token.
        assertTrue(c.isComplete && (iid.e.delegate as Map<*, *>).isEmpty())
        // listOf(token(c)) + log equal to [t, t] means log holds t exactly once: the cached answer
        // sent nothing to the listener.
        assertEquals(listOf(t, t), listOf(token(c)) + log)
        // A new scope "y" triggers a second fetch, which the listener records.
        assertEquals(listOf(t, token(req("y"))), log)
    }

    @Test fun IID6() {
        fun h(c: SessionConfig?) = AuthTokenContinuation(SessionOwner(), c, listOf(0)).buildSession(Session(), object : SessionListener {}).javaClass
        // A non-null config selects ConfiguredSessionHandler; null falls back to
        // BasicSessionHandler.
        assertEquals(ConfiguredSessionHandler::class.java, h(SessionConfig()))
        assertEquals(BasicSessionHandler::class.java, h(null))
    }

    @Test fun IID7() {
        val st = LocalStore(ctx, StoreSettings())
        val sc = ScheduleSettings()
        val ad = TaskAdapter<Any>(r0_2(ctx), 0)
        val w = AuthTokenContinuation(ValueProvider { st }, ValueProvider { sc }, ad).get() as ScheduledWorker
        // The worker must hold exactly the provided store, settings and context.
        assertEquals(listOf(st, sc, ctx), listOf(w.store, w.settings, w.context))
        val s = ResultDispatcher(ad, ValueProvider { st.settings }).get() as LocalStore
        assertEquals(listOf(st.settings, ctx), listOf(s.settings, s.context))
    }

    @Test fun IID9() {
        val c = p0("p")
        // Body "no" reports error code 3 ("Dynamic URL…") and leaves c.v false.
        opt(c).a(b0_2(200, "no"))
        assertTrue(log.single().startsWith("3 Dynamic URL") && !c.v)
        opt(c).a(b0_2(200, "TRUE"))
        // Body "TRUE" sets c.v and c.h, triggers a load and saves "true" in lowercase under
        // optimizer_hosted.
        assertEquals(listOf(true, "p", "load", "true"), listOf(c.v, c.h, log[1], pref("optimizer_hosted")))
    }

    @Test fun IID10() {
        val c = p0("u")
        // Type 5 feeds a response into an opt dispatcher; s sets the status code.
        fun f(b: String?, s: Int = 200) = rd(5, opt(c), b0_2(200, null)).a(b0_2(s, b))
        val on = """{"features":{"data":{"optimizer_hosted":true}}}"""
        // A 400 status, a null body and a body without the flag are all ignored silently.
        f(on, 400); f(null); f("{}")
        assertTrue(log.isEmpty())
        f("{bad")
        // Malformed JSON is reported through the error callback with code 3.
        assertTrue(log.single().startsWith("3 "))
        // A 200 response carrying optimizer_hosted true sets c.v.
        f(on)
        assertTrue(c.v)
    }

    @Test fun IID11() {
        val cache = k_2(i(ctx))
        // Saves the script under a filename built from the version with dots turned into dashes
        // ("1.2.3" gives "1-2-3-otpelf.js"), caches it and records the version.
        rd(0, cache, "1.2.3").a(b0_2(200, "js"))
        val v = pref("otpelf_version")
        assertEquals(listOf("js", "js", "1.2.3"), listOf(File(ctx.filesDir, "1-2-3-otpelf.js").readText(), cache.a, v))
        val broken = k_2(object : i(ctx) {
            override fun openFileOutput(n: String?, m: Int): FileOutputStream = throw IOException()
        })
        // When the file can't be written, the cache stays null and the stored version keeps its
        // earlier value.
        rd(0, broken, "2.0").a(b0_2(200, "x"))
        assertEquals(listOf(null, v), listOf(broken.a, pref("otpelf_version")))
    }

    @Test fun IID12() {
        val o = o_2(object : o_2.Bridge {
            override fun e(p: String?) { log += "$p" }
            override fun k(s: String?, c: String?) { log += "$s/$c" }
        })
        // b() passes the payload to the bridge's e callback.
        rd(0, o, "p").b()
        // The continuation passes senderId and scope to k, logged as "s/c".
        TokenRequestContinuation().apply { instanceId = o; senderId = "s"; scope = "c" }.b()
        assertEquals(listOf("p", "s/c"), log)
    }

    @Test fun IID13() {
        // A package name unlike the app's fails with status -1 and a message starting "Review
        // Error(-1): The Play".
        val f = ResultDispatcher(ReviewClient("p", null)).requestReview().exception as ReviewFailure
        assertTrue(f.statusCode == -1 && f.statusMessage!!.startsWith("Review Error(-1): The Play"))
        val t = ResultDispatcher(ReviewClient(ctx.packageName, ServiceBinder(InAppReviewService()))).requestReview()
        // With the matching package and a bound service, the result bundle echoes the package
        // name.
        assertEquals(ctx.packageName, (bg { Tasks.await(t) } as android.os.Bundle).getString("package_name"))
    }
}
