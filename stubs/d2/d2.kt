// Stand-in for the auth SDK's minified user, auth, setting and token-continuation types.
package d2

import auth.UserToken
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.auth.FirebaseAuth

typealias A_2 = auth.AuthUser
typealias w_2 = FirebaseAuth

/** A value Dart sets under an alias. */
class N_2 {
    @JvmField var a: String? = null

    fun i(value: String?) {
        a = value
    }
}

/** Turns the service's token answer for [auth]'s user into the id token itself. */
class q0_2(@Suppress("UNUSED_PARAMETER") auth: FirebaseAuth) : Continuation<UserToken, Task<Any?>> {
    override fun then(task: Task<UserToken>): Task<Any?> = Tasks.forResult(task.result.token)
}
