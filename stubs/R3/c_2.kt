// Stand-in for a minified view-matching callback.
package R3

import android.view.View

class c_2 {
    fun interface b_2 {
        fun c(view: View?): Boolean
    }
}
