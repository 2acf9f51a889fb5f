/*
 * Pigeon registrar types for the webview plugin. Building a ProxyApiRegistrar creates its
 * InstanceManager, whose release timer starts at once, and links it through a ReleaseListener to
 * an InstanceManagerApi on the same messenger.
 */
package app.webview

import android.content.Context
import android.content.res.AssetManager
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MessageCodec

/** The webview's pigeon registrar: its messenger and codec. */
abstract class PigeonRegistrar(@JvmField val binaryMessenger: BinaryMessenger) {
    /**
     * Each registrar gets its own codec instance.
     */
    private val codec = MessageCodec<Any?>()

    fun getCodec() = codec
}

/** The registrar the proxy APIs share: [instanceManager] and the app's [assetManager]. */
class ProxyApiRegistrar(binaryMessenger: BinaryMessenger, context: Context) : PigeonRegistrar(binaryMessenger) {
    @JvmField val instanceManager = InstanceManager(ReleaseListener(InstanceManagerApi(binaryMessenger)))
    /**
     * context.assets is read once, here.
     */
    @JvmField val assetManager: AssetManager = context.assets
}

class InstanceManagerApi(@JvmField val binaryMessenger: BinaryMessenger) {
    companion object {
        /**
         * Shared by every InstanceManagerApi, unlike the per-registrar codec.
         */
        @JvmField val codec = MessageCodec<Any?>()
    }
}

class ReleaseListener(@JvmField val api: InstanceManagerApi)

/** Reply target of a removeStrongReference call for [identifier]. */
class RemoveReferenceCallback(@JvmField val identifier: Long)

open class JavaScriptChannelApi(@JvmField val registrar: PigeonRegistrar)

/** A named channel that forwards JavaScript messages through [api]. */
class JavaScriptChannel(val channelName: String, @JvmField val api: JavaScriptChannelApi)

/** Dart's answer to postMessage: fire and forget, so the reply is not used. */
class PostMessageCallback : (Any?) -> Unit {
    /**
     * Returns Unit for any reply, null included.
     */
    override fun invoke(reply: Any?) = Unit
}
