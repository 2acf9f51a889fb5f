/*
 * A single-method callback that is told something changed, with no data passed, so a lambda can
 * serve as one.
 */
package events

fun interface Subscriber {
    fun onUpdate()
}
