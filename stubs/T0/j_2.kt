// Stand-in for a minified plugin holder whose i is a pending step run by g().
package T0

class j_2(@JvmField val i: Step) {
    fun interface Step {
        fun g()
    }
}
