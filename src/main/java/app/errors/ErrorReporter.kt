/*
 * Turns an exception into the [code, message, details] error list sent through a plugin reply.
 */
package app.errors

import app.plugin.FirestoreResult
import java.util.concurrent.ExecutionException

object ErrorReporter {
    /** Replies [code, message, null] for the failure, unwrapped from an await. */
    fun report(result: FirestoreResult, e: Exception) {
        // A null cause makes !! throw NullPointerException.
        val cause = if (e is ExecutionException) e.cause!! else e
        result.reply.send(arrayListOf(cause.javaClass.simpleName, cause.message, null))
    }
}
