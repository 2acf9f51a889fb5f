/*
 * Builds error text by plain concatenation, so format("bad %s", 5) gives "bad %s5" and no
 * placeholder is filled.
 */
package coroutines

object Messages {
    /** The message followed by the offending value. */
    @JvmStatic
    fun format(message: String, value: Any?) = message + value
}
