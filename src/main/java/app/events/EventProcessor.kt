/*
 * One-method callback that receives each Event and is usable as a lambda.
 */
package app.events

import app.events.model.Event

fun interface EventProcessor {
    fun process(event: Event)
}
