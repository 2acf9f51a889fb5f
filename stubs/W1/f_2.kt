// Stand-in for the SDK's minified FirebaseApp lookup; hands on to app.firebase.AppInstance.
package W1

import app.firebase.AppInstance

object f_2 {
    /** The app registered under [name]; N2.a_2 when there is none. */
    fun f(name: String): AppInstance = synchronized(AppInstance.LOCK) { AppInstance.INSTANCES[name] } ?: throw N2.a_2("No app named $name")
}
