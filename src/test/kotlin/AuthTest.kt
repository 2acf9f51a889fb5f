/*
 * Robolectric tests for the auth plugin's pigeon dispatch and for two kinds of MultiTaskRunnable.
 * Each test sets up registry state, runs a dispatcher or channel handler of one kind, and checks
 * either the reply captured in got or the state left behind. All tests share one app named "auth".
 */
import android.os.Looper.getMainLooper
import app.AppOptions
import app.components.ProviderCollection
import app.dispatch.MultiTaskRunnable
import app.firebase.AppInstance
import app.listeners.ListenerRegistry
import app.pigeon.*
import auth.ActionSettings
import auth.UserToken
import authcore.AuthSession
import authcore.SessionCredential
import authplugin.*
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.storage.*
import components.DependencyContainer
import firebase.iid.impl.AuthTokenContinuation
import inject.ValueProvider
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class AuthTest {
    /**
     * Replies later embed this app id, and PDh3 looks the app up by the name "auth".
     */
    private val app = AppInstance(RuntimeEnvironment.getApplication(), "auth", AppOptions("1:9:android:a", "9"))
    private var got: Any? = null
    /**
     * Holds only the latest reply, so each assertion reads the reply of the call just made.
     */
    private val reply = y3.a_2<Any?> { got = it }

    /**
     * Idling the main looper lets replies posted to the main thread arrive before the test
     * asserts.
     */
    private fun pd(target: Any?, kind: Int, vararg args: Any?) {
        PigeonCallbackDispatcher(target, kind).h(arrayListOf(*args), reply)
        shadowOf(getMainLooper()).idle()
    }

    /**
     * Runs onMethodCall directly without idling the looper, so these tests expect the reply to be
     * set synchronously.
     */
    private fun pc(kind: Int, vararg args: Any?) = PigeonChannelHandler(Any(), kind).onMethodCall(arrayListOf(*args), reply)

    /**
     * Runs the continuation on an already completed token task and reads the link string it
     * produces.
     */
    private fun iid8(s: ActionSettings?) =
        (AuthTokenContinuation(e2.n_2("u", "auth"), "a@b", s).then(Tasks.forResult(UserToken("t"))) as Task<*>).result

    @Test fun IID8() {
        // The link carries the code for "a@b" and the language that won.
        assertEquals("oobCode=YUBi&lang=fr", iid8(ActionSettings(ActionSettings.Builder().apply { languageCode = "fr" })))
        // With no settings, the language appears as the string "null".
        assertEquals("oobCode=YUBi&lang=null", iid8(null))
        FirebaseAuth.getInstance(app).i = "de"
        // After the assignment, the expected lang is "de" instead of the settings' "fr".
        assertEquals("oobCode=YUBi&lang=de", iid8(ActionSettings(ActionSettings.Builder().apply { languageCode = "fr" })))
    }

    @Test fun PDh1() {
        C3.r_2.b["k"] = e2.n_2("u", "auth")
        pd(C3.s_2, 1, "k")
        // The expected value is this app's id "1:9:android:a" followed by ":u".
        assertEquals(listOf("1:9:android:a:u"), got)
    }

    @Test fun PDh2() {
        val n = d2.N_2()
        C3.s_2.a["al"] = n
        pd(C3.t_2, 2, "al", "v")
        assertEquals("v", n.a)
        // [null] is a success reply that carries no value.
        assertEquals(listOf(null), got)
    }

    @Test fun PDh3() {
        pd(C3.r_2, 3, C3.u_2.a_2("auth"), "YUBi")
        assertEquals(listOf("a@b"), got)
        pd(C3.r_2, 3, C3.u_2.a_2("none"), "YUBi")
        // An unknown app gives an error list of code, message and null details.
        assertEquals(listOf("unknown", "No app named none", null), got)
    }

    @Test fun PC1() {
        SessionRegistry.sessions["s"] = AuthSession("u")
        pc(1, "s", "123")
        // The reply is one id string, and the credential stored under that id reports uid "u".
        val id = (got as List<*>).single() as String
        assertEquals("u", CredentialRegistry.credentials[id]!!.details()["uid"])
        // A null code throws NullPointerException out of the call instead of being sent as an
        // error reply.
        assertThrows(NullPointerException::class.java) { pc(1, "s", null) }
    }

    @Test fun PC2() {
        CredentialRegistry.credentials["c"] = SessionCredential("123", AuthSession("u"), "f")
        pc(2, AuthMessages.CredentialInput("c"))
        // The success value is itself a list, so the reply is nested.
        assertEquals(listOf(listOf("u", "123", "f")), got)
        pc(2, AuthMessages.CredentialInput("x"))
        // An unknown id "x" gives an error reply whose first element is the code
        // "invalid-credential".
        assertEquals("invalid-credential", (got as List<*>)[0])
    }

    @Test fun PCha() {
        val s = TokenSource()
        val p = TokenProvider()
        PigeonChannelHandler(s, 0).handle { p }
        // The handler stores exactly the provider it was given, and one listener of kind 0 is
        // registered with it.
        assertSame(p, s.provider.get())
        assertEquals(0, p.listeners.single().kind)
    }

    @Test fun PDe() {
        val h = r2.a_2(TokenListener(0))
        val p = TokenProvider()
        PigeonCallbackDispatcher(h, 0).e { p }
        assertSame(p, h.d)
        assertSame(h.f, p.listeners.single())
        PigeonCallbackDispatcher(h, 0).e { null }
        // Passing a null provider clears the one stored earlier.
        assertNull(h.d)
    }

    @Test fun PDs0() {
        assertEquals("t", PigeonCallbackDispatcher(null, 0).then(Z1.b_2(Exception("x"), "t")).result)
        // The continuation returns "t" despite the exception and logs a message ending in its text
        // "x".
        assertTrue(ShadowLog.getLogsForTag("FirebaseContextProvider").single().msg.endsWith("x"))
    }

    @Test fun PCa() {
        val t = y_2()
        val x = Exception()
        var e: Exception? = null
        PigeonChannelHandler(t, 0).a(OnFailureListener { e = it }, y_2.a_2 { x })
        assertFalse(t in z_2.c.tasks)
        // The failure listener receives the same exception instance, and t is no longer listed in
        // z_2.c.tasks.
        assertSame(x, e)
    }

    @Test fun PCcr() {
        val storage = PigeonChannelHandler(StorageRegistrar(), 0).create(DependencyContainer(Any(), app))
        // The registrar's create returns a FirebaseStorage bound to the test app.
        assertSame(app, (storage as FirebaseStorage).app)
    }

    @Test fun MT11() {
        val b = B_2(y_2())
        val l = Any()
        b.a.add(l)
        b.b.add(l)
        ListenerRegistry.instance.listeners.add(l)
        MultiTaskRunnable(11, b, l).run()
        // Kind 11 removes the same listener from all three lists.
        assertFalse(l in b.a || l in b.b || l in ListenerRegistry.instance.listeners)
    }

    @Test fun MT12() {
        val c = ProviderCollection()
        val p = ValueProvider<Any> { "v" }
        MultiTaskRunnable(12, c, p).run()
        // While values is null, kind 12 queues the provider itself.
        assertEquals(listOf(p), c.pendingProviders)
        c.values = ArrayList()
        MultiTaskRunnable(12, c, p).run()
        // Once values exists, kind 12 adds the provider's value "v" instead.
        assertEquals(listOf("v"), c.values)
    }
}
