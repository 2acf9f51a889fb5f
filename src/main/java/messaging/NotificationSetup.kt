/*
 * Sets up notification handling for messaging. One object creates the fallback notification
 * channel. The other asks Play services whether to keep proxied notifications and saves the answer
 * in messaging's shared preferences.
 */
package messaging

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.MessagingRpc

object NotificationSetup {
    /**
     * The id the channel is created with; notifications meant for this channel must be posted with
     * the same id.
     */
    const val CHANNEL = "fcm_fallback_notification_channel"

    /** Creates the channel that messaging's notifications are shown on. */
    @JvmStatic fun initialize(context: Context) = context.getSystemService(NotificationManager::class.java)!!
        .createNotificationChannel(NotificationChannel(CHANNEL, "Miscellaneous", NotificationManager.IMPORTANCE_DEFAULT))
}

object NotificationPreferences {
    /** Tells Play services whether to retain proxied notifications and stores its answer. */
    @JvmStatic fun update(context: Context, rpc: MessagingRpc, flag: Boolean) =
        context.getSharedPreferences(FirebaseMessaging.PREFS, 0).edit().putBoolean("proxy_retention", rpc.retain(flag)).apply()
}
