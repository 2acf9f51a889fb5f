// Stand-in for Google Play services' instance-ID registration: answers with a token made from the request.
package com.google.firebase.iid

import android.os.Bundle
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.UUID
import java.util.concurrent.Executors

class GmsRpc {
    /**
     * The token is derived from the appid, sender and scope without calling Play services, so the
     * same request always gives the same token.
     */
    fun send(request: Bundle): Task<Bundle> = Tasks.call(pool) {
        val key = "${request.getString("sender")}|${request.getString("scope")}"
        Bundle().apply { putString("registration_id", request.getString("appid") + ":" + UUID.nameUUIDFromBytes(key.toByteArray())) }
    }

    private companion object { val pool = Executors.newCachedThreadPool() }
}
