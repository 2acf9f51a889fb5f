package app.fcm

/** The token reply: {"token": token}. */
class TokenMap : HashMap<String, Any?>()
