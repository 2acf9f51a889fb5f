/*
 * Holds only nested interfaces; Sink is a single-method receiver for events.
 */
package app.messaging

/** A stream of events to Dart. */
interface EventStream {
    interface Handler {
        fun interface Sink { fun deliver(event: Any?) }
    }
}
