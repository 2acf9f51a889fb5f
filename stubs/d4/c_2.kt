// Stand-in for the SDK's minified Assert: f(msg) logs the failure and hands on to util.Assert, which throws.
package d4

import android.util.Log

object c_2 {
    @JvmStatic
    fun f(msg: String) {
        Log.e("Firestore", msg)
        util.Assert.check(msg, false)
    }
}
