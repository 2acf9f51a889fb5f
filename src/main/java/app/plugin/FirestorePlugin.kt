/*
 * Plugin-side Firestore types: FirestoreResult pairs the results gathered so far with a reply
 * sink, and FirestoreRegistry caches one FirebaseFirestore per app name behind a lock.
 */
package app.plugin

import app.firebase.AppInstance
import app.firestore.api.ClientProvider
import com.google.firebase.firestore.FirebaseFirestore

object FirestoreApi {
    /** The app an instance belongs to, and its host setting (this machine by default). */
    class FirestoreInstance(@JvmField val appName: String, @JvmField val host: String? = null)
}

/** A pending channel call: its results so far and where the reply goes. */
class FirestoreResult(@JvmField val results: MutableList<Any?>, @JvmField val reply: Reply) {
    fun interface Reply { fun send(value: Any?) }
}

object FirestoreRegistry {
    private val instances = HashMap<String, FirebaseFirestore>()

    /** One FirebaseFirestore per app. */
    fun getFirestore(instance: FirestoreApi.FirestoreInstance) = synchronized(instances) {
        // The cache key is the app name alone, so a later call with another host gets the instance
        // built with the first host.
        instances.getOrPut(instance.appName) {
            // An app name missing from INSTANCES makes !! throw NullPointerException.
            FirebaseFirestore(ClientProvider(AppInstance.INSTANCES[instance.appName]!!.context, instance.host ?: "localhost"))
        }
    }
}
