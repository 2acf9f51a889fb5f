// Stand-in for Flutter's message codecs: values pass through unchanged, as the engine stand-in
// carries objects rather than bytes.
package io.flutter.plugin.common

open class MessageCodec<T> {
    /**
     * Flutter's codecs return a ByteBuffer here, not the value.
     */
    open fun encodeMessage(message: T): Any? = message

    @Suppress("UNCHECKED_CAST")
    open fun decodeMessage(message: Any?): T = message as T
}
