/*
 * Runs its callbacks in list order; one that throws stops the rest.
 */
package app.actions

/** Holds callbacks that TaskDispatchRunnable type 2 runs in order. */
class CallbackHolder(private val callbacks: List<Runnable>) {
    fun runCallbacks() = callbacks.forEach { it.run() }
}
