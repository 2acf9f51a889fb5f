/*
 * Recomputes each user's document overlays in SQLite. LocalDocumentsView takes documents already
 * read by RemoteDocumentCache, reads all of the user's write batches from SqliteMutationQueue in
 * batch_id order, applies them to each document, and stores the outcome through OverlayCache.
 * These classes share one Persistence and its mutations, remote_documents and document_overlays
 * tables, with rows keyed by path and, for per-user tables, by uid. Stored data is JSON, converted
 * with toJson and fromJson. RowConsumer sets a flag when a row names the overlay migration.
 */
package local

import android.database.Cursor
import app.firestore.local.Persistence
import auth.User
import model.Document
import model.MutationBatch
import model.fromJson
import model.toJson
import java.util.function.Consumer

/** The one-off rebuild of document overlays, run by TaskRunnable's last branch. */
class OverlayMigration(@JvmField val persistence: Persistence)

/** Kind 1: sets target[0] when the row names the BUILD_OVERLAYS migration. */
class RowConsumer(val target: Any?, val kind: Int) : Consumer<Cursor> {
    override fun accept(row: Cursor) {
        // Only the first column is compared, and only for an exact match. Other rows leave
        // target[0] unchanged, so once the flag is true it stays true.
        if (row.getString(0) == "BUILD_OVERLAYS") (target as Array<Boolean>)[0] = true
    }
}

/** A user's index entries; queries here scan documents, so none are read. */
class IndexManager(@JvmField val user: User)

/** The pending writes of one user, in batch order. */
class SqliteMutationQueue(private val persistence: Persistence, private val user: User) {
    fun allBatches(): List<MutationBatch> {
        // Keying by batch_id in query order returns batches in ascending order, and all rows of
        // one batch collect into a single MutationBatch.
        val batches = LinkedHashMap<Int, MutationBatch>()
        persistence.query("SELECT batch_id, path, data FROM mutations WHERE uid = ? ORDER BY batch_id", user.uid).forEach {
            // A null data column becomes a null write, which means a delete. When two rows share a
            // batch and a path, the later row wins.
            batches.getOrPut(it.getInt(0)) { MutationBatch(it.getInt(0)) }.writes[it.getString(1)] = it.getString(2)?.let(::fromJson)
        }
        return batches.values.toList()
    }
}

class RemoteDocumentCache(private val persistence: Persistence) {
    /** Each key's cached document; one not cached comes back missing (no data). */
    fun getAll(keys: Collection<*>) = keys.associate { key ->
        var data: Map<String, Any?>? = null
        // Runs one query per key, and if several rows match, the last row's data wins.
        persistence.query("SELECT data FROM remote_documents WHERE path = ?", key as String).forEach { data = fromJson(it.getString(0)) }
        // When no row matches, data stays null, which Document treats as a missing document.
        key to Document(key, data)
    }
}

/** A user's local view of each document: the cached one with its pending writes applied. */
class OverlayCache(private val persistence: Persistence, private val user: User) {
    /**
     * A null data value is stored as a null column rather than removing the row.
     */
    fun save(key: String, data: Map<String, Any?>?) =
        persistence.execute("INSERT OR REPLACE INTO document_overlays (uid, path, data) VALUES (?, ?, ?)", user.uid, key, data?.let(::toJson))
}

class LocalDocumentsView(
    remoteDocuments: RemoteDocumentCache,
    private val mutationQueue: SqliteMutationQueue,
    private val overlayCache: OverlayCache,
    indexManager: IndexManager,
) {
    /** Applies the user's batches in order to each document (a write merges its fields; null deletes) and saves the result. */
    fun recalculateAndSaveOverlays(docs: Map<String, Document>) {
        // Batches are read once for all documents and arrive already in batch_id order.
        val batches = mutationQueue.allBatches()
        for ((key, doc) in docs) {
            var data = doc.data
            // For example, cached {a=1}, then batch 1 writing {b=2} gives {a=1, b=2}. Batch 2
            // writing null gives null. Batch 3 writing {c=3} then gives {c=3}, because a deleted
            // document restarts from empty. Batches that don't write this key leave data as it is.
            for (batch in batches) if (key in batch.writes) data = batch.writes[key]?.let { (data ?: emptyMap()) + it }
            // Every document in docs is saved, even one that no batch touches; a missing document
            // with no writes saves null.
            overlayCache.save(key, data)
        }
    }
}
