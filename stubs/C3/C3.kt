// Stand-in for the FlutterFire auth plugin's minified host APIs, pigeon results and error helpers.
package C3

import authplugin.AuthMessages
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.FirebaseAuth
import exceptions.AuthException

/** Users by key; [a] gives the auth of the app that options name. */
object r_2 {
    val b = HashMap<String?, d2.A_2>()

    fun a(options: u_2.a_2?): d2.w_2 = FirebaseAuth.getInstance(W1.f_2.f(options!!.a))
}

/** Values by alias. */
object s_2 {
    val a = HashMap<String?, d2.N_2>()
}

object t_2

class u_2 {
    /** Pigeon app options: the app's name. */
    class a_2(@JvmField val a: String)
}

/** Pigeon result: a value is replied first in [result], an error as the wrapped error. */
class m0_2(private val result: ArrayList<Any?>, private val reply: y3.a_2<Any?>) {
    fun b(value: Any?) {
        result.add(0, value)
        reply.i(result)
    }

    fun a(error: AuthException) = reply.i(AuthMessages.wrapError(error))
}

typealias s0 = m0_2

/** Kind 6: hands a finished task's value or failure to the pigeon result. */
class f_2(private val callback: m0_2, private val kind: Int) : OnCompleteListener<Any?> {
    override fun onComplete(task: Task<Any?>) {
        if (kind == 6) {
            if (task.isSuccessful) callback.b(task.result) else callback.a(j_2.c(task.exception!!))
        }
    }
}

typealias d_2 = f_2

object j_2 {
    /**
     * Every failure becomes code "unknown" with the exception's message, whereas the FlutterFire
     * plugin derives specific codes from Firebase auth exceptions.
     */
    fun c(e: Exception) = AuthException("unknown", e.message, null)
}
