/*
 * A Supplier that runs outer.collect on the store's persistence; kind is stored but not read here.
 */
package app.tasks

import app.firestore.local.GarbageCollector
import app.firestore.local.LocalStore
import java.util.function.Supplier

/** Kind 6: one garbage collection pass over the store's data, giving its Handle. */
class GarbageCollectTask(val kind: Int, val localStore: LocalStore, val outer: GarbageCollector) : Supplier<Any?> {
    override fun get(): Any? = outer.collect(localStore.persistence)
}
