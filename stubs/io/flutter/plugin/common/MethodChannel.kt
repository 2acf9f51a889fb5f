// Stand-in for Flutter's MethodChannel: a method call goes on the messenger as [method, arguments].
package io.flutter.plugin.common

import app.messaging.MessageChannel

class MethodChannel(val messenger: BinaryMessenger, val name: String) {
    /**
     * Flutter encodes a MethodCall with a MethodCodec instead.
     */
    fun invokeMethod(method: String, arguments: Any?, result: MessageChannel.Reply<Any?>?) =
        MessageChannel(messenger, name, MessageCodec<Any?>(), null).send(listOf(method, arguments), result)
}
