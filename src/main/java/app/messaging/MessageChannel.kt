/*
 * Wraps a Flutter BinaryMessenger with a codec so that callers send and receive typed messages.
 */
package app.messaging

import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MessageCodec

/** A named channel on the messenger; messages and replies go through the codec. */
class MessageChannel<T>(
    val messenger: BinaryMessenger,
    val name: String,
    val codec: MessageCodec<T>,
    val taskQueue: Any?,
) {
    interface MessageHandler<T> {
        fun onMethodCall(call: T, pigeon_reply: Reply<T>)
    }

    interface Reply<T> {
        fun reply(message: T)
    }

    fun send(message: T, callback: Reply<T>?) {
        // With a null callback no reply handler is passed and any reply is dropped; otherwise the
        // raw reply is decoded before it reaches the callback.
        messenger.send(name, codec.encodeMessage(message), callback?.let { { reply: Any? -> it.reply(codec.decodeMessage(reply)) } })
    }
}

typealias ChannelReply = MessageChannel.Reply<Any?>
