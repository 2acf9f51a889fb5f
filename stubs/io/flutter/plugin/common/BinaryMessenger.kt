// Stand-in for the Flutter engine's binary messenger (a host): delivers a channel's message to the
// handler set for that channel name and hands its reply back; no handler gives a null reply.
package io.flutter.plugin.common

class BinaryMessenger {
    fun interface Handler {
        fun onMessage(message: Any?, reply: (Any?) -> Unit)
    }

    private val handlers = HashMap<String, Handler>()

    fun setMessageHandler(channel: String, handler: Handler?) {
        if (handler == null) handlers.remove(channel) else handlers[channel] = handler
    }

    /**
     * Calls this messenger's own handler; Flutter's send reaches the Dart side.
     */
    fun send(channel: String, message: Any?, reply: ((Any?) -> Unit)?) {
        val handler = handlers[channel]
        if (handler == null) reply?.invoke(null) else handler.onMessage(message) { reply?.invoke(it) }
    }
}
