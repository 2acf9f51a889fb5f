// Stand-in for the component runtime's minified Deferred handler.
package G2

interface a_2 {
    fun interface a_3<T> {
        fun e(provider: inject.ValueProvider<T>)
    }
}
