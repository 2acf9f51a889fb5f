/*
 * listOf with one element gives a read-only list, so callers cannot append to it.
 */
package app.pigeon

/** A pigeon success reply: the result as the list's only element. */
object ResultWrapper {
    @JvmStatic
    fun wrap(result: Any?): List<Any?> = listOf(result)
}
