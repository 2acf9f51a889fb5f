/*
 * Creates the FirestoreClient lazily; reading client before ensureConfigured throws
 * UninitializedPropertyAccessException.
 */
package app.firestore.api

import android.content.Context
import app.firestore.core.FirestoreClient

/** Makes the instance's client on first use. */
class ClientProvider(private val context: Context, private val host: String) {
    lateinit var client: FirestoreClient

    fun ensureConfigured() {
        if (!::client.isInitialized) client = FirestoreClient(context, host)
    }
}
