// Stand-in for the component runtime's minified Provider and Deferred handler.
package G2

typealias b_2<T> = inject.ValueProvider<T>

interface a_2 {
    fun interface a_3<T> {
        fun e(provider: b_2<T>)
    }
}
