/*
 * Player's nested listener is a single-method callback told of a change, so a lambda can implement
 * it.
 */
package media

interface Player {
    fun interface Listener {
        fun notifyChanged()
    }
}
