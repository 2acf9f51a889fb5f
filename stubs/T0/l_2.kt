// Stand-in for a minified plugin owner: b lists contexts, c is applied to each with a mode.
package T0

import android.content.Context

class l_2(@JvmField val b: Contexts, @JvmField val c: Action) {
    fun interface Contexts {
        fun v(): List<Context>
    }

    fun interface Action {
        fun a(context: Context, mode: Int)
    }
}
