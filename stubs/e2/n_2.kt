// Stand-in for the auth SDK's minified user: a uid within the app named by e.c.
package e2

class n_2(override val uid: String, app: String) : auth.AuthUser() {
    @JvmField val e = a_2(app)
    override val app get() = W1.f_2.f(e.c)

    class a_2(@JvmField val c: String)
}
