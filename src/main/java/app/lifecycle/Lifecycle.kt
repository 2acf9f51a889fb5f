/*
 * active stays null until the first signal, and each signal overwrites the previous value.
 */
package app.lifecycle

/** Holds the last active signal; start() signals true. */
class Lifecycle {
    var active: Boolean? = null
        private set

    fun start() = signal(true)

    fun signal(active: Boolean) {
        this.active = active
    }
}
