// Stand-in for Firestore's minified App Check credentials provider: the interop provider d and its listener f.
package r2

class a_2(@JvmField val f: app.pigeon.TokenListener) {
    @JvmField var d: app.pigeon.TokenProvider? = null
}
