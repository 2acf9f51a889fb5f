/*
 * Forwards a reply to a PostMessageCallback when kind is 6; other kinds ignore it.
 */
package app.plugin

import app.messaging.MessageChannel
import app.webview.PostMessageCallback

/** Hands a channel reply on to [callback]; [kind] selects how. */
class ReplyHandler(val callback: Any?, val kind: Int) : MessageChannel.Reply<Any?> {
    override fun reply(message: Any?) {
        if (kind == 6) (callback as PostMessageCallback)(message)
    }
}
