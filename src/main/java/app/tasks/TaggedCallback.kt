/*
 * As a Runnable, kind 25 drains a TaskScheduler; as a reply, kind 9 passes the message to a
 * PigeonCallbackDispatcher; other kinds do nothing.
 */
package app.tasks

import app.messaging.MessageChannel
import app.pigeon.PigeonCallbackDispatcher
import app.work.TaskScheduler

/** Runs or answers for [target]; [kind] selects which. */
class TaggedCallback(val target: Any?, val kind: Int) : Runnable, MessageChannel.Reply<Any?> {
    override fun run() {
        if (kind == 25) (target as TaskScheduler).runPending()
    }

    override fun reply(message: Any?) {
        if (kind == 9) PigeonCallbackDispatcher(target, 9).i(message)
    }
}
