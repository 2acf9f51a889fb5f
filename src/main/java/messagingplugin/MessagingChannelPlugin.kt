/*
 * Connects messaging to Dart. The plugin opens a method channel under a fixed name, and
 * MessageMaps converts a received message into the map sent over that channel.
 */
package messagingplugin

import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodChannel
import messaging.PushMessage

class MessagingChannelPlugin(messenger: BinaryMessenger) {
    /**
     * The name has to match the channel name used on the Dart side, or calls never arrive.
     */
    @JvmField val channel = MethodChannel(messenger, "plugins.flutter.io/firebase_messaging")
}

object MessageMaps {
    /** The message for Dart: sender, id and its data (the extras that are not metadata). */
    @JvmStatic fun toMap(message: PushMessage): Map<String, Any?> {
        val b = message.bundle
        // Metadata keys are dropped. For example, extras {from=s, google.message_id=m, k=v} give
        // {from=s, messageId=m, data={k=v}}. Values that aren't strings read as null.
        val data = b.keySet().filter { !it.startsWith("google.") && !it.startsWith("gcm.") && it != "from" }
        return mapOf("from" to b.getString("from"), "messageId" to b.getString("google.message_id"), "data" to data.associateWith { b.getString(it) })
    }
}
