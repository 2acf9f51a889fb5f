/*
 * Declares only nested interfaces; Reply sends one message back.
 */
package channel

interface Channel {
    interface Handler {
        fun interface Reply {
            fun send(message: Any?)
        }
    }
}
