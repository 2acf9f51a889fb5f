// Stand-in for the Firestore backend (server): keeps documents in memory and applies the commits it receives.
package com.google.firebase.firestore

object Backend {
    @JvmField val documents = HashMap<String, Map<String, Any?>>()

    @Synchronized
    fun commit(writes: Map<String, Map<String, Any?>?>) {
        for ((key, data) in writes) if (data == null) documents.remove(key) else documents[key] = data
    }
}
