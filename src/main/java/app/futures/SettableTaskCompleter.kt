/*
 * Fails a ResolvableFuture unless it already holds a value.
 */
package app.futures

import app.concurrent.ResolvableFuture

/** Completes outer; the first completion wins. */
class SettableTaskCompleter(val outer: ResolvableFuture) {
    fun fail(e: Throwable) {
        // A value set earlier makes the compare-and-set fail, which leaves the first result in
        // place.
        if (ResolvableFuture.atomicHelper.compareAndSetValue(outer, null, ResolvableFuture.Failure(e))) ResolvableFuture.complete(outer)
    }
}
