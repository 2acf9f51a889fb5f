/*
 * remove locks listeners itself and returns whether the listener was present.
 */
package app.listeners

/** Listeners kept for their activity's lifetime; one shared [instance]. */
class ListenerRegistry {
    @JvmField val listeners = HashSet<Any?>()

    fun remove(listener: Any?) = synchronized(listeners) { listeners.remove(listener) }

    companion object {
        @JvmField val instance = ListenerRegistry()
    }
}
