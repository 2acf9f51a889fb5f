/*
 * A single no-argument callback, usable as a Kotlin or Java lambda.
 */
package app.actions

/** Handed in by the caller; TaskRunnable kind 0 calls it. */
fun interface ActionHandler {
    fun handle()
}
