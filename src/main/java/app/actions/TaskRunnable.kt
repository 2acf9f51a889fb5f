/*
 * Runs one of many unrelated jobs as a Runnable, choosing the job by the integer kind and casting
 * target to the type that job needs. Each branch for kinds 0 to 12 returns once its work is done,
 * so only one job runs per call. Any other kind falls through to the overlay migration at the end,
 * which treats target as an OverlayMigration. Whoever builds the task must pair each kind with a
 * target of the matching type, or the cast throws ClassCastException when run() is called.
 */
package app.actions

import auth.User
import content.ContentHost
import app.firestore.core.FirestoreClient
import core.Transaction
import core.TransactionRunner
import events.Publisher
import events.Subscriber
import firebase.iid.impl.DirectExecutor
import listeners.CompletionListener
import local.LocalDocumentsView
import app.firestore.local.LocalStore
import local.OverlayMigration
import local.RowConsumer
import local.SqliteMutationQueue
import messaging.IntentConnection
import model.MutationBatch
import pending.PendingAction
import work.DelayedWork

import android.content.Context
import android.util.Log

import androidx.appcompat.widget.Toolbar

import com.google.android.gms.tasks.Task
import com.google.firebase.messaging.FirebaseMessaging
import com.razorpay.MagicXActivity

class TaskRunnable(val target: Any?, val kind: Int): Runnable {
    override fun run() {
        if (kind == 0) {
            (target as ActionHandler).handle()
            return
        }

        if (kind == 1) {
            val messaging = target as FirebaseMessaging
            if (messaging.f.b()) {
                messaging.n()
            }
            return
        }

        if (kind == 2) {
            val request = target as IntentConnection.Request
            // trySetResult leaves an already completed task untouched, so completing the request
            // with null here does not throw if it finished elsewhere first.
            Log.w("FirebaseMessaging", "Service took too long to process intent: " + request.intent.action + " finishing.")
            request.result.trySetResult(null)
            return
        }

        if (kind == 3) {
            val delayed = target as DelayedWork
            val handle = delayed.pendingHandle
            // The handle is cancelled only when its entry is neither cancelled nor executed;
            // pendingTask is cleared in every case.
            if (handle != null) {
                val entry = handle.entry
                if (!entry.cancelled) {
                    if (!entry.executed) {
                        handle.cancel()
                    }
                }
            }
            delayed.pendingTask = null
            return
        }

        if (kind == 4) {
            val contentHost = target as ContentHost
            // Both conditions are checked again before each action, because running one may set
            // activeContent or change the list. Each action runs before it is removed, so if it
            // throws it stays at the head of the list.
            while (true) {
                if (contentHost.pendingActions.isEmpty() || contentHost.activeContent != null) break
                (contentHost.pendingActions[0] as PendingAction).runnable.run()
                contentHost.pendingActions.removeAt(0)
            }
            return
        }

        if (kind == 5) {
            val activity = target as MagicXActivity
            val sb = StringBuilder()
            // The script clears the Shopify cart, posts the items in activity.d to cart/add.js,
            // calls openRzpLogin() on the response and reports fetch errors through
            // MagicXBridge.errorFromJs. activity.d is inserted as raw text, so it must already be
            // a valid JavaScript expression.
            sb.append(
                "\n                            fetch(window.Shopify.routes.root + 'cart/clear.js')\n                              .then(res => {res.json()}).then(data => {\n                                const stringifiedFormData = { 'items': "
            )
            sb.append(activity.d)
            sb.append(
                "}\n\n\n                                fetch(window.Shopify.routes.root + 'cart/add.js', {\n                                  method: 'POST',\n                                  headers: {\n                                    'Content-Type': 'application/json'\n                                  },\n                                  body: JSON.stringify(stringifiedFormData)\n                                })\n                                .then(response => {\n                                  openRzpLogin();\n                                  return response.json();\n                                }).then(data=>{\n\n                                })\n                                .catch((error) => {\n                                  MagicXBridge.errorFromJs(JSON.stringify(error));\n                                });\n                              }).catch((error)=>{\n                                MagicXBridge.errorFromJs(JSON.stringify(error));\n                              });\n                        "
            )
            val str = sb.toString()
            activity.a.evaluateJavascript(
                str.trimIndent(), null)
            return
        }

        if (kind == 6) {
            ((target as Map.Entry<*, *>).key as Subscriber).onUpdate()
            return
        }

        if (kind == 7) {
            val executor = DirectExecutor()
            val diagnostics = androidx.profileinstaller.c_2.a
            androidx.profileinstaller.c_2.b(target as Context, executor, diagnostics, false)
            return
        }

        if (kind == 8) {
            // No work for this kind
            return
        }

        if (kind == 9) {
            val toolbar = target as Toolbar
            val expanded = toolbar.P
            // The action view is collapsed only when both toolbar.P and its b are non-null;
            // otherwise nothing happens.
            val item = if (expanded == null) null else expanded.b
            if (item != null) {
                item.collapseActionView()
            }
            return
        }

        if (kind == 10) {
            (target as FirestoreClient).connection.refresh()
            return
        }

        if (kind == 11) {
            val runner = target as TransactionRunner
            val transaction = Transaction(runner.remoteStore.datastore)
            (runner.updateFunction.apply(transaction) as Task<Any?>).addOnCompleteListener(runner.queue.executor, CompletionListener(3, runner, transaction))
            return
        }

        if (kind == 12) {
            (target as LocalStore).scheduler.stop()
            return
        }

        // found is handed to RowConsumer as a one-element array, and the overlay rebuild below
        // runs only if found[0] is true afterwards.
        val found = arrayOf(false)
        val persistence = (target as OverlayMigration).persistence

        persistence.query("SELECT migration_name FROM data_migrations")
            .forEach(RowConsumer(found, 1))
        if (found[0]) {
            val uids = HashSet<String>()
            val cursor = persistence.query(
                "SELECT DISTINCT uid FROM mutation_queues").startCursor()
            try {
                while (cursor.moveToNext()) {
                    uids.add(cursor.getString(0))
                }
            } catch (e: Throwable) {
                try {
                    cursor.close()
                } catch (closeError: Throwable) {
                    e.addSuppressed(closeError)
                }
                throw e
            }
            cursor.close()

            // Recalculate overlays for each user that has a mutation queue
            val iterator = uids.iterator()
            while (iterator.hasNext()) {
                val uid = iterator.next()
                val user = User(uid)
                val mutationQueue =
                    persistence.getMutationQueue(user, persistence.getIndexManager(user))
                // For each user, the keys touched by all batches in their mutation queue are
                // gathered, and overlays for the remote documents with those keys are recalculated
                // and saved.
                val keys = HashSet<Any?>()
                val batches = (mutationQueue as SqliteMutationQueue).allBatches() as List<MutationBatch>
                val batchIterator = batches.iterator()
                while (batchIterator.hasNext()) {
                    keys.addAll(batchIterator.next().affectedKeys())
                }
                val overlayCache = persistence.getOverlayCache(user)
                val indexManager = persistence.getIndexManager(user)
                val remoteDocuments = persistence.remoteDocumentCache
                LocalDocumentsView(remoteDocuments, mutationQueue, overlayCache, indexManager)
                    .recalculateAndSaveOverlays(remoteDocuments.getAll(keys))
            }
            // The BUILD_OVERLAYS row is deleted only after every user has been processed.
            persistence.execute(
                "DELETE FROM data_migrations WHERE migration_name = ?",
                "BUILD_OVERLAYS"
            )
        }
    }

    /**
     * Builds a kind-6 task, so run() calls onUpdate() on the entry's key.
     */
    constructor(entry: Map.Entry<*, *>, source: Publisher) : this(entry, 6)
}
