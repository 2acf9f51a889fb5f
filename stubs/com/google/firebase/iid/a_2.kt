// Stand-in for the instance-ID SDK's token store over SharedPreferences.
package com.google.firebase.iid

import android.content.Context
import android.content.SharedPreferences
import org.json.JSONException
import org.json.JSONObject

class a_2(context: Context) {
    @JvmField val a: SharedPreferences = context.getSharedPreferences("com.google.android.gms.appid", Context.MODE_PRIVATE)

    /** A stored token (a), the app version it was made for (b) and when (c). */
    class a_3(@JvmField val a: String, @JvmField val b: String, @JvmField val c: Long) {
        companion object {
            @JvmStatic fun a(token: String, appVersion: String?, time: Long): String? = try {
                JSONObject().put("token", token).put("appVersion", appVersion).put("timestamp", time).toString()
            } catch (e: JSONException) { null }

            @JvmStatic fun b(encoded: String?): a_3? = try {
                encoded?.let { JSONObject(it).run { a_3(getString("token"), getString("appVersion"), getLong("timestamp")) } }
            } catch (e: JSONException) { null }
        }
    }

    companion object {
        @JvmStatic fun b(prefix: String, sender: String, scope: String) = "$prefix|T|$sender|$scope"
    }
}
