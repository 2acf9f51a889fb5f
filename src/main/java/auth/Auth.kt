/*
 * Auth value types: ActionSettings copies languageCode from its Builder at construction, so later
 * changes to the builder do not reach it.
 */
package auth

import app.firebase.AppInstance

/** Settings of an emailed action link; [languageCode] picks the email's language. */
class ActionSettings(builder: Builder) {
    @JvmField var languageCode: String? = builder.languageCode

    class Builder {
        @JvmField var languageCode: String? = null
    }
}

/** A signed-in user of [app]. */
abstract class AuthUser {
    abstract val app: AppInstance
    abstract val uid: String
}

/** An id token from the sign-in service. */
class UserToken(@JvmField val token: String)
