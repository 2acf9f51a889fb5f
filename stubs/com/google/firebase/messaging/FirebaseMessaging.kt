// Stand-in for the messaging SDK's FirebaseMessaging (minified members), one per AppInstance.
package com.google.firebase.messaging

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import app.firebase.AppInstance
import com.google.android.gms.tasks.Task
import messaging.NotificationSetup
import java.util.UUID
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class FirebaseMessaging(@JvmField val app: AppInstance) {
    /** The installations API: hands out the installation's token. */
    fun interface Installations { fun fetchToken(): Task<*> }

    /** Auto-init flag, kept in the messaging preferences (on unless turned off). */
    inner class AutoInit { fun b() = prefs().getBoolean("auto_init", true) }

    @JvmField val c: Context = app.context
    @JvmField val d = MessagingRpc()
    @JvmField var b: Installations? = null
    @JvmField val g: ExecutorService = Executors.newSingleThreadExecutor()
    @JvmField val f = AutoInit()
    /**
     * A new id is made for each instance, so a() gives a different token after a restart, whereas
     * real installation ids persist.
     */
    private val installation = UUID.randomUUID().toString()

    private fun prefs() = c.getSharedPreferences(PREFS, 0)
    private fun notifications() = c.getSystemService(NotificationManager::class.java)!!

    /** The token, fetched blocking from the messaging backend. */
    fun a(): String = d.token(installation, app.options.senderId)

    /** Proxied notifications are retained when Play services is the notification delegate. */
    fun m() = Build.VERSION.SDK_INT >= 29 && notifications().notificationDelegate == "com.google.android.gms"

    /** Shows the notifications Play services proxied for this app. */
    fun h() {
        d.proxied.removeAll {
            notifications().notify(it.hashCode(), Notification.Builder(c, NotificationSetup.CHANNEL)
                .setSmallIcon(android.R.drawable.stat_notify_chat).setContentTitle(it.getString("gcm.n.title")).build())
            true
        }
    }

    /** Syncs the token into the preferences on the messaging executor. */
    fun n() = g.execute { prefs().edit().putString("token", a()).apply() }

    companion object {
        const val PREFS = "com.google.firebase.messaging"
        private val all = HashMap<AppInstance, FirebaseMessaging>()

        @JvmStatic fun d(): FirebaseMessaging {
            val app = AppInstance.getInstance()
            return synchronized(all) { all.getOrPut(app) { FirebaseMessaging(app) } }
        }
    }
}
