// Stand-in for the minified interop App Check token provider; hands on to app.pigeon.TokenProvider.
package c2

class b_2 : app.pigeon.TokenProvider() {
    fun d(listener: app.pigeon.TokenListener) = addListener(listener)
}
