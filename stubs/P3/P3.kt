// Stand-ins for a minified plugin that broadcasts to its context, and its error wrapper.
package P3

import android.content.Context
import errors.ErrorWrapper

class b_2(@JvmField val a: Context)

object a_2 {
    fun a(t: Throwable) = ErrorWrapper.wrap(t)
}
