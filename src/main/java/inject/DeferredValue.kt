/*
 * Lets code ask for a dependency that may not exist yet; the handler receives a provider once it
 * does.
 */
package inject

/** A dependency that may arrive later. */
interface DeferredValue {
    /** Gets the provider once the dependency is there. */
    fun interface Handler<T> {
        fun handle(provider: ValueProvider<T>)
    }
}
