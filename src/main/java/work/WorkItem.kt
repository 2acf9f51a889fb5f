/*
 * A single-method unit of work, so a lambda can serve as one.
 */
package work

fun interface WorkItem {
    fun execute()
}
