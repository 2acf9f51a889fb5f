/*
 * Wraps one value, null included, in a read-only single-element list.
 */
package app.tasks

object ListUtils {
    @JvmStatic
    fun listOf(value: Any?): List<Any?> = kotlin.collections.listOf(value)
}
