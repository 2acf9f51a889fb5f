/*
 * Wraps an array as a fixed-size list backed by it, so writes go through to the array.
 */
package app.collections

object ArrayUtils {
    @JvmStatic
    fun toList(array: Array<out Any?>): List<Any?> = array.asList()
}
