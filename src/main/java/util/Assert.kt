package util

object Assert {
    /** Fails with the formatted message when [condition] is false. */
    @JvmStatic
    fun check(message: String, condition: Boolean, vararg args: Any?) {
        if (!condition) throw AssertionError("INTERNAL ASSERTION FAILED: " + message.format(*args))
    }
}
