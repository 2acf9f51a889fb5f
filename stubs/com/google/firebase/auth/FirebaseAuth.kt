// Stand-in for the auth SDK's entry point and its sign-in service (plain: answers are worked out from each request).
package com.google.firebase.auth

import android.util.Base64
import app.firebase.AppInstance
import auth.ActionSettings
import auth.AuthUser
import auth.UserToken
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

/** Auth of one app: its service [e], language code [i] and the app key [k] that tokens are scoped to. */
class FirebaseAuth private constructor(app: AppInstance) {
    @JvmField val e = SignInService()
    @JvmField var i: String? = null
    @JvmField val k: String = app.options.appId

    /** Reads an action code back: the address it was sent to. */
    fun d(code: String?): Task<Any?> = Tasks.forResult(String(Base64.decode(code, FLAGS)))

    companion object {
        private val instances = HashMap<AppInstance, FirebaseAuth>()
        internal const val FLAGS = Base64.URL_SAFE or Base64.NO_WRAP

        @JvmStatic
        fun getInstance(app: AppInstance) = synchronized(instances) { instances.getOrPut(app) { FirebaseAuth(app) } }
    }
}

class SignInService {
    /** Sends the holder of [token] an action code for [key]; answers the link, in the settings' language. */
    fun zza(token: String, key: String, settings: ActionSettings): Task<Any?> =
        Tasks.forResult("oobCode=" + Base64.encodeToString(key.toByteArray(), FirebaseAuth.FLAGS) + "&lang=" + settings.languageCode)

    /** The user's id token, scoped to [key]. */
    fun zza(user: AuthUser, key: String): Task<UserToken> = Tasks.forResult(UserToken(key + ":" + user.uid))
}
