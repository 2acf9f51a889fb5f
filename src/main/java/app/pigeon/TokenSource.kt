/*
 * TokenSource keeps a provider that can be set later from any thread; TokenProvider adds change
 * listeners while holding the list's own lock, and other code reading the public list needs the
 * same lock.
 */
package app.pigeon

import java.util.concurrent.atomic.AtomicReference

/** Holds the App Check token provider once it is available. */
class TokenSource {
    @JvmField val provider = AtomicReference<TokenProvider?>()
}

/** Gives App Check tokens; keeps the listeners registered for token changes. */
open class TokenProvider {
    @JvmField val listeners = ArrayList<TokenListener>()

    fun addListener(listener: TokenListener) {
        synchronized(listeners) { listeners.add(listener) }
    }
}

/** A token-change listener; kind 0 only keeps the tokens refreshed. */
class TokenListener(@JvmField val kind: Int)
