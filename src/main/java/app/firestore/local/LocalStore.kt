/*
 * Local persistence for the Firestore client. Persistence owns one SQLite database, creates its
 * tables when it opens, and runs statements and transactions. LocalStore owns a
 * GarbageCollector.Collection that schedules cleanup passes on the client's AsyncQueue, and each
 * pass deletes cached remote documents that have no row in mutations.
 */
package app.firestore.local

import android.content.Context
import android.database.Cursor
import android.database.DatabaseUtils
import app.dispatch.AsyncQueue
import app.dispatch.Logger
import app.dispatch.TaskDispatchRunnable
import auth.User
import local.IndexManager
import local.OverlayCache
import local.RemoteDocumentCache
import local.SqliteMutationQueue
import java.util.function.Consumer
import java.util.function.Supplier

/**
 * The statements are split on ';' because execSQL runs one statement per call, and IF NOT EXISTS
 * leaves an existing database's tables and rows as they are.
 */
private const val SCHEMA = "CREATE TABLE IF NOT EXISTS data_migrations (migration_name TEXT PRIMARY KEY);" +
    "CREATE TABLE IF NOT EXISTS mutation_queues (uid TEXT PRIMARY KEY);" +
    "CREATE TABLE IF NOT EXISTS mutations (uid TEXT, batch_id INTEGER, path TEXT, data TEXT);" +
    "CREATE TABLE IF NOT EXISTS remote_documents (path TEXT PRIMARY KEY, data TEXT);" +
    "CREATE TABLE IF NOT EXISTS document_overlays (uid TEXT, path TEXT, data TEXT, PRIMARY KEY (uid, path));" +
    "CREATE TABLE IF NOT EXISTS field_indexes (index_id INTEGER PRIMARY KEY, collection_group TEXT, fields TEXT)"

/** Firestore's local data in one SQLite database. */
class Persistence(context: Context, name: String) {
    @JvmField val db = context.openOrCreateDatabase(name, 0, null).apply { SCHEMA.split(';').forEach(::execSQL) }
    @JvmField val remoteDocumentCache = RemoteDocumentCache(this)

    fun runTransaction(name: String, r: Runnable) = runTransactionForResult(name) { r.run() }

    fun <T> runTransactionForResult(name: String, work: Supplier<T>): T {
        Logger.debug("Persistence", "Starting transaction: %s", name)
        db.beginTransaction()
        try {
            // setTransactionSuccessful runs only after work returns, so an exception leaves the
            // transaction unmarked and endTransaction rolls it back.
            return work.get().also { db.setTransactionSuccessful() }
        } finally {
            db.endTransaction()
        }
    }

    inner class Query(private val sql: String, private val args: Array<out String>) {
        fun startCursor(): Cursor = db.rawQuery(sql, args)
        /**
         * use closes the cursor even when consumer throws; the consumer sees the cursor on each
         * row in turn.
         */
        fun forEach(consumer: Consumer<Cursor>) = startCursor().use { while (it.moveToNext()) consumer.accept(it) }
    }

    fun query(sql: String, vararg args: String) = Query(sql, args)

    /** Runs one statement with [args] bound as parameters; gives the number of rows changed. */
    fun execute(sql: String, vararg args: Any?): Int = db.compileStatement(sql).use { s ->
        args.forEachIndexed { i, a -> DatabaseUtils.bindObjectToProgram(s, i + 1, a) }
        // Each argument is already bound to its 1-based position, so execute("... WHERE a = ? AND
        // b = ?", 5, "x") binds 5 and then "x"; use closes the statement afterwards.
        s.executeUpdateDelete()
    }

    fun getMutationQueue(user: User, indexManager: IndexManager) = SqliteMutationQueue(this, user)
    fun getIndexManager(user: User) = IndexManager(user)
    fun getOverlayCache(user: User) = OverlayCache(this, user)

    fun shutdown() = db.close()
}

class LocalStore(@JvmField val persistence: Persistence, queue: AsyncQueue) {
    @JvmField val scheduler = GarbageCollector().Collection(this, queue)

    fun deleteAllFieldIndexes() = persistence.execute("DELETE FROM field_indexes")
}

/** Removes cached documents that no pending write refers to. */
class GarbageCollector {
    class Handle(@JvmField val documentsRemoved: Int)

    /**
     * Any path that appears in mutations survives: with remote documents a and b and one mutation
     * on a, only b is deleted and documentsRemoved is 1.
     */
    fun collect(persistence: Persistence) =
        Handle(persistence.execute("DELETE FROM remote_documents WHERE path NOT IN (SELECT path FROM mutations)"))

    /** Runs a collection pass a minute after start, then every [collectionDelay]. */
    inner class Collection(@JvmField val localStore: LocalStore, @JvmField val asyncQueue: AsyncQueue) {
        @JvmField val outer = this@GarbageCollector
        @JvmField var started = false
        @JvmField var scheduledTask: AsyncQueue.TimerCallback? = null

        fun start() {
            // The delay is 60 000 ms while started is false and collectionDelay otherwise; the
            // TimerCallback is kept so that stop can cancel it.
            scheduledTask = asyncQueue.enqueueAfterDelay(AsyncQueue.TimerId.GARBAGE_COLLECTION, if (started) collectionDelay else 60_000, TaskDispatchRunnable(this, 8))
        }

        /**
         * Clearing scheduledTask makes a second stop a no-op.
         */
        fun stop() { scheduledTask?.cancel(); scheduledTask = null }
    }

    companion object {
        /**
         * Five minutes in milliseconds.
         */
        const val collectionDelay = 300_000L
    }
}
