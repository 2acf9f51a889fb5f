package exceptions

/** An error for Dart: [code], message and [details] as the channel sends them. */
class AuthException(@JvmField val code: String, message: String?, @JvmField val details: Any?) : RuntimeException(message)
