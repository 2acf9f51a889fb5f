/*
 * configure passes straight through to NotificationPreferences.update; ResultSupplier is a single
 * method that returns any value and is usable as a lambda.
 */
package app.notifications

import android.content.Context
import com.google.firebase.messaging.MessagingRpc
import messaging.NotificationPreferences

object NotificationProxy {
    @JvmStatic fun configure(context: Context, rpc: MessagingRpc, flag: Boolean) = NotificationPreferences.update(context, rpc, flag)
}

/** Work whose result completes a task. */
fun interface ResultSupplier { fun compute(): Any? }
