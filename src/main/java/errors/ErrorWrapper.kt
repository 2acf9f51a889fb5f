/*
 * Converts any throwable into the three-element [code, message, details] list that a pigeon reply
 * sends. A Failure supplies its own code and details.
 */
package errors

import android.util.Log

/** Turns a failure into the error list a pigeon reply carries: code, message, details. */
object ErrorWrapper {
    /** A failure that brings its own code and details. */
    open class Failure(@JvmField val code: String, message: String?, @JvmField val details: Any?) : RuntimeException(message)

    /**
     * Other throwables get their simple class name as the code and their stack trace as the
     * details; for example, IllegalStateException("x") gives ["IllegalStateException", "x",
     * trace].
     */
    @JvmStatic
    fun wrap(t: Throwable): ArrayList<Any?> =
        if (t is Failure) arrayListOf(t.code, t.message, t.details)
        else arrayListOf(t.javaClass.simpleName, t.message, Log.getStackTraceString(t))
}
