/*
 * Internal assertions. check throws an AssertionError with a prefixed, formatted message when its
 * condition is false. fail logs the message under the Firestore tag and then throws.
 */
package util

import android.util.Log

object Assert {
    /** Fails with the formatted message when [condition] is false. */
    @JvmStatic
    fun check(message: String, condition: Boolean, vararg args: Any?) {
        // For example, check("id %s", false, 7) throws "INTERNAL ASSERTION FAILED: id 7". The
        // message is formatted only when the check fails.
        if (!condition) throw AssertionError("INTERNAL ASSERTION FAILED: " + message.format(*args))
    }

    /** Logs [message] and fails with it. */
    @JvmStatic
    fun fail(message: String) {
        Log.e("Firestore", message)
        // Always throws, because the condition passed is false.
        check(message, false)
    }
}
