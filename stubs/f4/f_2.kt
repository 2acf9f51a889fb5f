// Stand-in for Kotlin's minified Result helpers.
package f4

object f_2 {
    /** The failed result carrying [error]. */
    fun a(error: Throwable): Result<Nothing> = Result.failure(error)
}
