// Stand-in for Play services' messaging RPC: answers from what it is sent.
package com.google.firebase.messaging

import android.os.Bundle
import java.util.UUID

class MessagingRpc {
    /** Notifications Play services proxied and holds for the app. */
    @JvmField val proxied = ArrayList<Bundle>()

    fun token(installation: String, sender: String?) = "$sender:" + UUID.nameUUIDFromBytes("$installation/$sender".toByteArray())

    /** Acknowledges the proxy-retention setting it is sent. */
    fun retain(flag: Boolean) = flag
}
