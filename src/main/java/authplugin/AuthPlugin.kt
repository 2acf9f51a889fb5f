/*
 * Auth plugin glue: credentials and sessions are kept by id in process-wide maps, looking up an
 * unknown credential id raises AuthException, and errors become [code, message, details] lists.
 */
package authplugin

import authcore.AuthSession
import authcore.Credential
import exceptions.AuthException

object AuthMessages {
    /** Pigeon reference to a credential kept in CredentialRegistry. */
    class CredentialInput(@JvmField val id: String?)

    fun wrapError(e: AuthException) = arrayListOf(e.code, e.message, e.details)
}

/**
 * The values follow the map's iteration order, so a SessionCredential's details become [uid, code,
 * name].
 */
object AuthConverters {
    /** Pigeon sends a record as the list of its fields. */
    fun toPigeonValue(details: Map<String, Any?>) = ArrayList(details.values)
}

object ChannelErrors {
    fun create(code: String, message: String?, details: Any?) = AuthException(code, message, details)
}

/** Credentials handed to Dart, by id. */
object CredentialRegistry {
    val credentials = HashMap<String?, Credential>()

    /**
     * A null input or id looks up the null key; if nothing is stored there, this throws
     * invalid-credential.
     */
    fun toCredential(input: AuthMessages.CredentialInput?) =
        credentials[input?.id] ?: throw AuthException("invalid-credential", "No credential with id ${input?.id}", null)
}

/** Second-factor sessions handed to Dart, by id. */
object SessionRegistry {
    val sessions = HashMap<String?, AuthSession>()
}
