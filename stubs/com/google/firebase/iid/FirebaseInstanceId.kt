// Stand-in for the instance-ID SDK's FirebaseInstanceId: one app's instance id, token store and request plumbing.
package com.google.firebase.iid

import app.firebase.AppInstance
import firebase.iid.impl.AppVersionInfo
import firebase.iid.impl.IidExecutorFactory
import firebase.iid.impl.ResultDispatcher
import firebase.iid.impl.RpcClient
import token.TokenEvents
import java.util.UUID
import java.util.concurrent.Executor

/** a stores new tokens; e joins requests per (sender, scope); h hears new tokens. */
class FirebaseInstanceId(private val app: AppInstance, @JvmField val a: Executor) {
    @JvmField val c = AppVersionInfo(app.context)
    @JvmField val d = RpcClient(GmsRpc())
    @JvmField val e = ResultDispatcher(IidExecutorFactory.createExecutor())
    @JvmField val h = ArrayList<TokenEvents.Listener>()

    init {
        synchronized(FirebaseInstanceId::class.java) { if (j == null) j = a_2(app.context) }
    }

    /** This app's instance id, made once and kept in the store. */
    fun f(): String {
        val store = j!!
        synchronized(store) {
            val key = g() + "|S|id"
            return store.a.getString(key, null) ?: UUID.randomUUID().toString().also { store.a.edit().putString(key, it).commit() }
        }
    }

    fun g() = if (app.name == AppInstance.DEFAULT_NAME) "" else app.name

    fun i(sender: String, scope: String) = a_2.a_3.b(j!!.a.getString(a_2.b(g(), sender, scope), null))

    /** A record needs refreshing when missing, made for another app version, or older than a week. */
    fun m(record: a_2.a_3?) =
        record == null || record.b != c.getAppVersion() || System.currentTimeMillis() > record.c + 604_800_000L

    companion object {
        @JvmField var j: a_2? = null
    }
}
