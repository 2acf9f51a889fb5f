/*
 * Lets listeners register with a FirebaseInstanceId to hear of its new tokens. Each registration
 * is synchronized, so concurrent adds don't interleave.
 */
package token

import com.google.firebase.iid.FirebaseInstanceId

/** Lets other components hear of an instance's new tokens. */
class TokenEvents(private val iid: FirebaseInstanceId) {
    fun addListener(listener: Listener) = synchronized(iid.h) { iid.h.add(listener) }

    fun interface Listener { fun onNewToken(token: String) }
}
