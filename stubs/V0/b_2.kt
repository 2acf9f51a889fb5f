// Stand-in for a minified value-supplier callback.
package V0

class b_2 {
    fun interface a_2<T> {
        fun d(): T
    }
}
