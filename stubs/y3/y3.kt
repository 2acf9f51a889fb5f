// Stand-ins for Flutter's minified basic message channel interfaces.
package y3

import app.messaging.MessageChannel

/** A reply, as the readable channel's Reply. */
fun interface a_2<T> : MessageChannel.Reply<T> {
    fun i(result: T)

    override fun reply(message: T) = i(message)
}

class b_2 {
    fun interface c_2<T> {
        fun i(v: T)
    }

    fun interface d_2<T> {
        fun h(obj: Any?, reply: a_2<T>)
    }
}
