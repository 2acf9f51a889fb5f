/*
 * Robolectric tests for messaging: token auto-init, intent delivery, fallback notifications and
 * the Flutter plugin's method kinds run through MultiTaskRunnable and Pigeon handlers. @Before
 * registers the default app and fetches FirebaseMessaging before each test. flush waits for an
 * empty task queued on m.g behind earlier work. mt runs one kind on a worker thread and returns
 * its task after join, and tests read that task's result immediately.
 */
import android.app.NotificationManager
import android.content.Intent
import android.os.Bundle
import android.os.Looper.getMainLooper
import app.AppOptions
import app.actions.TaskRunnable
import app.dispatch.MultiTaskRunnable
import app.firebase.AppInstance
import app.firebasecore.CoreInitializer
import app.firebasecore.CoreMessages.InitializeResponse as R
import app.messaging.EventStream
import app.messaging.MessageChannel
import app.notifications.ResultSupplier
import app.pigeon.PigeonCallbackDispatcher
import app.pigeon.PigeonChannelHandler
import app.tasks.ActionRunnable
import com.google.android.gms.tasks.*
import com.google.firebase.messaging.FirebaseMessaging
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugins.firebase.core.FlutterFirebasePlugin
import io.flutter.plugins.firebase.core.FlutterFirebasePluginRegistry
import messaging.IntentConnection
import messaging.PushMessage
import messagingplugin.MessagingChannelPlugin
import org.junit.Assert.*
import org.junit.*
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class MessagingTest {
    private val ctx = RuntimeEnvironment.getApplication()
    /**
     * Set in app(), which JUnit runs before every test.
     */
    private lateinit var m: FirebaseMessaging
    private fun p() = ctx.getSharedPreferences("com.google.firebase.messaging", 0)
    private fun flush() = m.g.submit(Runnable {}).get()
    private fun mt(type: Int, arg: Any?) = TaskCompletionSource<Any?>().also { s -> thread { MultiTaskRunnable(type, s, arg).run() }.join() }.task

    @Before fun app() {
        AppInstance(ctx, AppInstance.DEFAULT_NAME, AppOptions("1:42:android:x", "42"))
        m = FirebaseMessaging.d()
    }

    @Test fun TR1() {
        // commit() writes synchronously, so kind 1 sees the flag at once.
        p().edit().putBoolean("auto_init", false).commit()
        TaskRunnable(m, 1).run(); flush()
        // With auto-init off, no token is stored.
        assertNull(p().getString("token", null))
        p().edit().putBoolean("auto_init", true).commit()
        TaskRunnable(m, 1).run(); flush()
        // With auto-init on, the stored token equals the current one.
        assertEquals(m.a(), p().getString("token", null))
    }

    @Test fun TR2() {
        val r = IntentConnection.Request(Intent("A1"), TaskCompletionSource())
        // Handling the request completes its task and logs the intent action.
        TaskRunnable(r, 2).run()
        assertTrue(r.result.task.isSuccessful)
        assertTrue(ShadowLog.getLogsForTag("FirebaseMessaging").any { "A1" in it.msg })
    }

    @Test fun AR2() {
        val n = ctx.getSystemService(NotificationManager::class.java)!!
        // One proxied bundle is queued so kind 2 has something to handle.
        m.d.proxied.add(Bundle())
        ActionRunnable(m, 2).run()
        assertNotNull(n.getNotificationChannel("fcm_fallback_notification_channel"))
        // Without the Play services delegate, proxy retention is off and nothing is posted, though
        // the fallback channel is still created.
        assertFalse(p().getBoolean("proxy_retention", true)); assertEquals(0, shadowOf(n).size())
        n.notificationDelegate = "com.google.android.gms"
        ActionRunnable(m, 2).run()
        // With the delegate set, retention is on and one notification is posted.
        assertTrue(p().getBoolean("proxy_retention", false)); assertEquals(1, shadowOf(n).size())
    }

    @Test fun MT1() {
        val c = CoreInitializer()
        // Kind 1 returns one response per registered app, in INSTANCES key order.
        assertEquals(AppInstance.INSTANCES.keys.toList(), (mt(1, c).result as List<*>).map { (it as R).name })
        val p = TaskCompletionSource<Void>()
        // A plugin whose init task stays pending makes kind 1 wait.
        FlutterFirebasePluginRegistry.plugins["p"] = FlutterFirebasePlugin { p.task }
        val s = TaskCompletionSource<Any?>()
        val t = thread { MultiTaskRunnable(1, s, c).run() }
        // Still unfinished after 99 ms, so kind 1 waits for every plugin task before replying.
        Thread.sleep(99); assertFalse(s.task.isComplete)
        p.setResult(null); t.join()
        // Resolving the plugin task lets the runnable finish with success.
        assertTrue(s.task.isSuccessful)
    }

    @Test fun MT3() {
        var got: Any? = null
        MultiTaskRunnable(3, EventStream.Handler.Sink { got = it }, hashMapOf("lang" to "en")).run()
        assertEquals(mapOf("lang" to "en"), got)
    }

    @Test fun MT4() {
        assertNull(mt(4, mapOf("enabled" to true)).result)
        // The enabled flag is stored under export_to_big_query; the result is null.
        assertTrue(p().getBoolean("export_to_big_query", false))
        // A map without "enabled" fails the task with NullPointerException.
        assertTrue(mt(4, mapOf<String, Any>()).exception is NullPointerException)
    }

    @Test fun MT5_MT6() {
        assertEquals(mapOf("token" to m.a()), mt(5, null).result)
        // Replacing the installations source changes the returned token to "ft".
        m.b = FirebaseMessaging.Installations { Tasks.forResult("ft") }
        assertEquals(mapOf("token" to "ft"), mt(5, null).result)
    }

    @Test fun MT7() {
        assertEquals(7, mt(7, ResultSupplier { 7 }).result)
        // A supplier's exception becomes the task's failure with its message intact.
        assertEquals("x", mt(7, ResultSupplier { throw IllegalStateException("x") }).exception?.message)
    }

    @Test fun PCon() {
        val bm = BinaryMessenger()
        var got: Any? = null
        bm.setMessageHandler("plugins.flutter.io/firebase_messaging") { msg, _ -> got = msg }
        PigeonChannelHandler(MessagingChannelPlugin(bm), 0).onChanged(PushMessage(Bundle().apply { putString("from", "42"); putString("k", "v") }))
        // The message is sent as ["Messaging#onMessage", map]; "from" is lifted out, and the
        // remaining extras form "data".
        assertEquals(listOf("Messaging#onMessage", mapOf("from" to "42", "messageId" to null, "data" to mapOf("k" to "v"))), got)
    }

    private fun t6(vararg kv: String) =
        runCatching { PigeonChannelHandler(0, 6).then(Tasks.forResult<Any?>(Bundle().apply { if (kv.size > 1) putString(kv[0], kv[1]) })) }.getOrElse { it.message }

    @Test fun PCt6() {
        assertEquals("t", t6("registration_id", "t")); assertEquals("u", t6("unregistered", "u"))
        // Error "RST" maps to INSTANCE_ID_RESET; other error codes pass through unchanged.
        assertEquals("INSTANCE_ID_RESET", t6("error", "RST")); assertEquals("BAD", t6("error", "BAD"))
        // An empty bundle means SERVICE_NOT_AVAILABLE.
        assertEquals("SERVICE_NOT_AVAILABLE", t6())
    }

    @Test fun PC3() {
        var got: Any? = null
        PigeonChannelHandler(0, 3).onMethodCall(arrayListOf("[DEFAULT]"), object : MessageChannel.Reply<Any?> { override fun reply(message: Any?) { got = message } })
        // The reply arrives via the main looper; polls up to 200 times at 5 ms, about one second.
        repeat(200) { if (got == null) { Thread.sleep(5); shadowOf(getMainLooper()).idle() } }
        // Replies with the default app's appId and messagingSenderId.
        assertEquals(listOf(mapOf("appId" to "1:42:android:x", "messagingSenderId" to "42")), got)
    }

    @Test fun PDs() {
        val k = O2.K_2(m.g)
        val task = PigeonCallbackDispatcher("news", 1).then(k as Any?)
        // Waits for m.g before checking that "news" was recorded in k.b.
        flush()
        assertTrue(task.isSuccessful && "news" in k.b)
    }
}
