/*
 * Supplies a dependency's value on every get call rather than once, and a lambda can act as the
 * provider.
 */
package inject

/** Gives the current value of a dependency each time it is asked. */
fun interface ValueProvider<T> {
    fun get(): T
}
