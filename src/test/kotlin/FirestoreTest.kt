/*
 * Robolectric tests that drive one FirestoreClient through its remote store, local store,
 * garbage-collection scheduler and SQL persistence. They dispatch numbered runnables and Pigeon
 * handlers, then check the resulting state. Most steps go through q, which runs work on the
 * client's async queue and blocks until it finishes, so each assertion sees completed effects. sql
 * seeds tables and rows reads them back, so migration and collection results can be checked
 * directly. JUnit builds a new instance per test, so every test starts from a fresh client.
 */
import android.content.Intent
import android.net.ConnectivityManager.CONNECTIVITY_ACTION
import android.os.Looper.getMainLooper
import app.AppOptions
import app.actions.TaskRunnable
import app.dispatch.*
import app.firebase.AppInstance
import app.firestore.api.ClientProvider
import app.firestore.core.FirestoreClient
import app.firestore.core.OnlineStateKind.*
import app.firestore.remote.NetworkReachability.*
import app.firestore.remote.StreamState.*
import app.pigeon.*
import app.plugin.*
import app.tasks.ActionRunnable
import com.google.android.gms.tasks.Tasks
import com.google.firebase.firestore.*
import core.TransactionRunner
import local.OverlayMigration
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import querycore.QueryView
import java.util.concurrent.TimeUnit.MILLISECONDS
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class FirestoreTest {
    private val ctx = RuntimeEnvironment.getApplication()
    /**
     * Every other field hangs off this client: rs and gc are shortcuts into it, and q, sql and
     * rows all use its queue and persistence.
     */
    private val client = FirestoreClient(ctx, "localhost")
    private val rs = client.remoteStore
    private val gc = client.localStore.scheduler
    /**
     * A separate FirebaseFirestore is used only by the Pigeon tests, as the instance their results
     * must point back to.
     */
    private val fs = FirebaseFirestore(ClientProvider(ctx, "localhost"))

    /**
     * Submits to the queue's executor and waits on get(), so the work runs on the queue thread and
     * any exception reaches the test wrapped in an ExecutionException.
     */
    private fun q(r: Runnable) { client.asyncQueue.executor.submit(r).get() }
    /**
     * Statements run one by one in argument order, so later inserts can rely on earlier ones.
     */
    private fun sql(vararg s: String) = s.forEach { client.persistence.execute(it) }
    /**
     * Collects column 0 of every row as a string, in the order the query returns them; a SQL NULL
     * becomes a null entry.
     */
    private fun rows(s: String) = ArrayList<String?>().also { l -> client.persistence.query(s).forEach { l.add(it.getString(0)) } }

    @Test fun tr10_refreshStartsStreams() {
        q(TaskRunnable(client, 10))
        // Kind 10 on the client turns the network on and opens both the listen and the write
        // streams.
        assertTrue(rs.networkEnabled && rs.listenStream.isOpen() && rs.requestStream.isOpen())
    }

    @Test fun tr11_transactionCommits() {
        // The transaction writes one document and resolves to "ok"; the fake backend map is
        // checked afterwards to prove the write was committed, not just returned.
        val runner = TransactionRunner(client.asyncQueue, rs) { it.set("rooms/t", mapOf("n" to 1)); Tasks.forResult("ok") }
        q(TaskRunnable(runner, 11))
        var r: Any? = null
        // Tasks.await refuses to block the main thread, which Robolectric tests run on, so the
        // result is awaited on a worker thread and read after join.
        thread { r = Tasks.await(runner.result.task) }.join()
        assertEquals("ok", r)
        assertEquals(mapOf("n" to 1), Backend.documents["rooms/t"])
    }

    @Test fun tr12_stopScheduler_cd9_deleteIndexes() {
        q { gc.start() }
        // Kind 12 on the local store stops the scheduler, which must leave no scheduled task.
        q(TaskRunnable(client.localStore, 12))
        assertNull(gc.scheduledTask)
        q { gc.start() }
        sql("INSERT INTO field_indexes VALUES (1, 'rooms', 'n')")
        // Dispatch 9 drops every field_indexes row but must not touch the restarted scheduler, as
        // the last assertion checks.
        q(CallbackDispatchRunnable(client, 9))
        assertEquals(0, rows("SELECT fields FROM field_indexes").size)
        assertNotNull(gc.scheduledTask)
    }

    @Test fun ar6_cd10_startScheduler() {
        q(ActionRunnable(client.localStore, 6))
        // Action 6 starts collection, and the scheduled timer must carry the GARBAGE_COLLECTION
        // id.
        assertEquals(AsyncQueue.TimerId.GARBAGE_COLLECTION, gc.scheduledTask!!.id)
        gc.stop()
        // Dispatch 10 reschedules collection after a manual stop.
        q(CallbackDispatchRunnable(client.localStore, 10))
        assertNotNull(gc.scheduledTask)
    }

    @Test fun trov_rebuildsOverlays() {
        // Seed: remote doc a/1 is {"x":1}; u1 patches a/1 with y:2 and deletes a/2 (NULL data); u2
        // sets x:3 on a/1.
        sql("INSERT INTO remote_documents VALUES ('a/1', '{\"x\":1}')", "INSERT INTO mutation_queues VALUES ('u1'), ('u2')",
            "INSERT INTO mutations VALUES ('u1', 1, 'a/1', '{\"y\":2}'), ('u1', 2, 'a/2', NULL), ('u2', 1, 'a/1', '{\"x\":3}')")
        val ov = TaskRunnable(OverlayMigration(client.persistence), 13)
        // Run without a BUILD_OVERLAYS marker, the migration writes nothing.
        ov.run()
        assertEquals(0, rows("SELECT uid FROM document_overlays").size)
        sql("INSERT INTO data_migrations VALUES ('BUILD_OVERLAYS')")
        // With the marker, overlays are built per user: u1 a/1 merges {"x":1} with y:2 into
        // {"x":1,"y":2}, u1 a/2 has NULL data shown as "-", and u2 a/1 ends as {"x":3}.
        client.persistence.runTransaction("Migrate", ov)
        assertEquals(listOf("u1 a/1 {\"x\":1,\"y\":2}", "u1 a/2 -", "u2 a/1 {\"x\":3}"),
            rows("SELECT uid || ' ' || path || ' ' || IFNULL(data, '-') FROM document_overlays ORDER BY uid, path"))
        // The marker row is consumed, so a rerun would not rebuild.
        assertEquals(0, rows("SELECT * FROM data_migrations").size)
    }

    @Test fun ar7_leavesBackoff() {
        val s = rs.listenStream
        s.state = Backoff
        // Action 7 moves a stream out of Backoff to Open; a second run starts from Open and trips
        // an assertion, so the action needs Backoff.
        ActionRunnable(s, 7).run()
        assertEquals(Open, s.state)
        assertThrows(AssertionError::class.java) { ActionRunnable(s, 7).run() }
    }

    @Test fun arto_onlineTimeout() {
        q(TaskRunnable(client, 10))
        val o = rs.onlineState
        // Enabling the network arms the online-state timer; running its task on the queue
        // simulates the timeout.
        q(o.timer!!.task)
        assertEquals(OFFLINE, o.current)
        assertNull(o.timer)
        // The timeout logs a warning under the OnlineStateTracker tag that the backend didn't
        // respond within 10 seconds.
        assertTrue(ShadowLog.getLogsForTag("OnlineStateTracker")[0].msg.contains("didn't respond within 10 seconds"))
        // With the timer cleared, action 8 on the tracker fails its assertion.
        assertThrows(AssertionError::class.java) { ActionRunnable(o, 8).run() }
    }

    @Test fun cd0_timerRunsOnceOnQueue() {
        q(TaskRunnable(client, 10))
        val cb = rs.onlineState.timer!!
        // Run directly on the test thread, the timer callback throws IllegalStateException, so it
        // must run on the async queue.
        assertThrows(IllegalStateException::class.java) { CallbackDispatchRunnable(cb, 0).run() }
        q(CallbackDispatchRunnable(cb, 0))
        // Firing on the queue clears the future and sets OFFLINE.
        assertNull(cb.scheduledFuture)
        assertEquals(OFFLINE, rs.onlineState.current)
        q(CallbackDispatchRunnable(cb, 0)) // not scheduled any more: the timeout's check would fail if it ran again
    }

    @Test fun cdst_openStreamHealthy() {
        val s = rs.requestStream
        // Before start, dispatch 11 leaves the stream in Initial.
        CallbackDispatchRunnable(s, 11).run()
        assertEquals(Initial, s.state)
        s.start()
        CallbackDispatchRunnable(s, 11).run()
        // After start, the same dispatch marks the open stream Healthy.
        assertEquals(Healthy, s.state)
    }

    @Test fun td7_shutdown() {
        q(TaskRunnable(client, 10))
        // Garbage collection is started as well, so the shutdown below must also unschedule it.
        q(ActionRunnable(client.localStore, 6))
        // The channel is fetched before shutdown so its state can still be checked once the client
        // is closed.
        val channel = rs.datastore.callProvider.channelHolder.channelTask.result
        // Dispatch 7 on the client tears everything down in one step: close task, connectivity
        // receiver, streams, channel, online state, database, scheduler and executor.
        q(TaskDispatchRunnable(client, 7))
        assertNull(rs.closeHandler.closeTask)
        assertTrue(shadowOf(ctx).registeredReceivers.isEmpty())
        assertFalse(rs.networkEnabled || rs.listenStream.isStarted() || rs.requestStream.isStarted())
        assertTrue(channel.isShutdown)
        assertEquals(UNKNOWN, rs.onlineState.current)
        assertFalse(client.persistence.db.isOpen)
        assertNull(gc.scheduledTask)
        assertTrue(client.asyncQueue.executor.isShutdown)
    }

    @Test fun td8_collectsGarbage() {
        // Only a/1 is referenced by a mutation, so a/2 is the one collection may remove.
        sql("INSERT INTO remote_documents VALUES ('a/1', '{}'), ('a/2', '{}')", "INSERT INTO mutations VALUES ('u', 1, 'a/1', '{}')")
        q(TaskDispatchRunnable(gc, 8))
        assertEquals(listOf("a/1"), rows("SELECT path FROM remote_documents"))
        assertTrue(gc.started)
        // After a run the scheduler stays started and sets the next run more than 290 seconds out.
        assertTrue(gc.scheduledTask!!.scheduledFuture!!.getDelay(MILLISECONDS) > 290_000)
    }

    @Test fun mt2_enableNetwork() {
        // Registers an app under the name "mt2" so that FirestoreInstance("mt2") resolves to it.
        AppInstance(ctx, "mt2", AppOptions("1:2:android:3", "2"))
        val inst = FirestoreApi.FirestoreInstance("mt2")
        val sent = ArrayList<Any?>()
        // Runs kind 2 off the test thread; the callback receives one list, null followed by the
        // preset "r".
        thread { MultiTaskRunnable(2, inst, FirestoreResult(arrayListOf<Any?>("r")) { sent.add(it) }).run() }.join()
        assertEquals(listOf(listOf(null, "r")), sent)
        // The instance found through the registry must now have its network enabled.
        assertTrue(FirestoreRegistry.getFirestore(inst).k.client.remoteStore.networkEnabled)
    }

    @Test fun mt16_reachabilityRestartsStreams() {
        // With the stream never started, REACHABLE leaves it stopped.
        MultiTaskRunnable(16, rs, REACHABLE).run()
        assertFalse(rs.listenStream.isStarted())
        q(TaskRunnable(client, 10))
        rs.listenStream.state = Healthy
        // The connectivity broadcast is delivered on the main looper, and the restart is queued
        // onto the async queue; idle then the empty q flush both steps.
        ctx.sendBroadcast(Intent(CONNECTIVITY_ACTION))
        shadowOf(getMainLooper()).idle()
        q {}
        // While the stream is Healthy, regained reachability restarts it into Open.
        assertEquals(Open, rs.listenStream.state)
        rs.onlineState.updateState(OFFLINE)
        rs.listenStream.state = Healthy
        // While OFFLINE, UNREACHABLE leaves a Healthy stream untouched.
        q(MultiTaskRunnable(16, rs, UNREACHABLE))
        assertEquals(Healthy, rs.listenStream.state)
    }

    @Test fun pctq_querySnapshot() {
        val query = h_2(t2.A_2("rooms"), fs)
        val view = QueryView(listOf())
        // Handler kind 0 turns the view task into a result that must point to this query's core,
        // this view and fs, by identity.
        val s = PigeonChannelHandler(query, 0).then(Tasks.forResult<Any?>(view)) as j_2
        assertTrue(s.a.a === query.a && s.b === view && s.c === fs)
    }

    @Test fun pdt26_query() {
        val core = t2.A_2("rooms")
        // Kind 26 keeps the same core object in its result; a null input gives a null result.
        assertSame(core, (PigeonCallbackDispatcher(fs, 26).then(Tasks.forResult<Any?>(core)) as h_2).a)
        assertNull(PigeonCallbackDispatcher(fs, 26).then(Tasks.forResult<Any?>(null)))
    }

    @Test fun pdtd_documentSnapshot() {
        // Kind 0 is fed a document list and its result cast to d_2.
        fun get(vararg docs: w2.n_2) = PigeonCallbackDispatcher(q2.O_2(fs), 0).then(Tasks.forResult<Any?>(docs.toList())) as d_2
        // A present document exposes its data map.
        assertEquals(mapOf("x" to 1), get(w2.n_2("a/1", mapOf("x" to 1))).c!!.data)
        val missing = get(w2.n_2("a/2", null))
        // A missing document keeps its path, has null data and still refers to fs.
        assertTrue(missing.b == "a/2" && missing.c == null && missing.a === fs)
        // An empty list fails an assertion, so exactly one document is expected.
        assertThrows(AssertionError::class.java) { get() }
    }
}
