// Stand-in for App Check's minified token result: the error a() and the token b().
package Z1

class b_2(private val error: Exception?, private val token: String) {
    fun a() = error
    fun b() = token
}
