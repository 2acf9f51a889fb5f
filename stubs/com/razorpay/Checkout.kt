// Stand-ins for the checkout SDK's minified core (billing: its caller hears errors; nothing is ever paid here).
package com.razorpay

import android.content.Context
import android.content.ContextWrapper
import android.util.Log

/** The SDK's object kept by CoroutineHelpers. */
interface I_2

/** The SDK's context. */
open class i(base: Context) : ContextWrapper(base)

/** The checkout: e loads its page; a(code, message) reports an error to the caller. */
abstract class h_2(base: Context, @JvmField val e: View) : i(base) {
    abstract fun a(code: Int, message: String)

    fun interface View { fun N(url: String) }
}

/** Checkout options: e the page URL, h the hosted URL, v whether the hosted optimizer is on. */
open class q_2(@JvmField val e: String) {
    @JvmField var h: String? = null
    @JvmField var v = false
}
class p0(e: String) : q_2(e)

class q0_2(@JvmField val a: h_2)

/** A server response: a status, b body. */
class b0_2(@JvmField val a: Int, @JvmField var b: String?)

fun interface l_2 { fun a(response: b0_2?) }
fun interface n_2 { fun b() }

/** The OTP helper's page bridge. */
class o_2(@JvmField val a: Bridge) {
    interface Bridge {
        fun e(payload: String?)
        fun k(sender: String?, scope: String?)
    }
}

/** The OTP helper script cache: a the script, b the context its file lives in. */
class k_2(@JvmField val b: i) { @JvmField var a: String? = null }

class r0_2(@JvmField val a: Context)

object F_2 { @JvmStatic fun a() = this }

object u0_2 {
    @JvmStatic fun f() = this
    @JvmField val l = "otpelf.js"
}

/** The SDK's preferences. */
object e0_2 {
    @JvmStatic fun g(context: Context, key: String, value: String?) =
        context.getSharedPreferences("rzp_checkout", Context.MODE_PRIVATE).edit().putString(key, value).commit()
}

/** The SDK's analytics. */
object c_2 {
    @JvmStatic fun i(source: String?, code: String, message: String?) { Log.e("Razorpay", "$code $source: $message") }
    @JvmStatic fun m(event: a_2) { Log.i("Razorpay", event.name) }
}

enum class a_2 { OTPELF_LOCAL_SAVE_FAILED }
