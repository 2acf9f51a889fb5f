/*
 * Credential types for sign-in; SessionCredential takes its uid from its session.
 */
package authcore

/** A second-factor session of the signed-in user [uid]. */
class AuthSession(@JvmField val uid: String)

/** Proves who signs in; details() is what Dart may see of it. */
interface Credential {
    fun details(): Map<String, Any?>
}

/** A one-time [code] entered within [session]; [name] labels the factor. */
class SessionCredential(private val code: String?, private val session: AuthSession?, private val name: String?) : Credential {
    /**
     * mapOf keeps the insertion order uid, code, name, and a null session makes !! throw
     * NullPointerException.
     */
    override fun details() = mapOf("uid" to session!!.uid, "code" to code, "name" to name)
}
