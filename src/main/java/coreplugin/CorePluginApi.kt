/*
 * Sends pigeon call results back over a message channel. ListReply shapes a success list or an
 * error list, and completeWith connects a task completion source to that reply.
 */
package coreplugin

import app.messaging.ChannelReply
import com.google.android.gms.tasks.TaskCompletionSource

/** Replies [value] on success, else [code, message, details]. */
class ListReply(val list: ArrayList<Any?>, val reply: ChannelReply) {
    fun success(value: Any?) {
        // The value goes to index 0, so an empty list replies [value]; any entries already in the
        // list follow it.
        list.add(0, value)
        reply.reply(list)
    }

    /**
     * Error lists are [exception simple class name, message, null], for example ["IOException",
     * "x", null].
     */
    fun error(e: Exception) = reply.reply(arrayListOf(e.javaClass.simpleName, e.message, null))
}

object CorePluginApi {
    /** Sends the reply on the main thread once source completes. */
    @JvmStatic fun completeWith(source: TaskCompletionSource<Any?>, result: ListReply) {
        source.task.addOnCompleteListener { if (it.isSuccessful) result.success(it.result) else result.error(it.exception!!) }
    }
}
