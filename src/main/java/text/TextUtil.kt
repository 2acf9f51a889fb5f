/*
 * Joins strings with no separator, and a null part becomes "null"; for example, concat("a", null)
 * gives "anull".
 */
package text

object TextUtil {
    @JvmStatic fun concat(vararg parts: String?) = parts.joinToString("")
}
