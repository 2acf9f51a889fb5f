/*
 * Sends instance-ID registration requests by filling the caller's bundle with the app id, the
 * sender and the scope, then passing that bundle to GmsRpc.
 */
package firebase.iid.impl

import android.os.Bundle
import com.google.android.gms.tasks.Task
import com.google.firebase.iid.GmsRpc

/** Sends instance-ID registration requests to Google Play services. */
class RpcClient(private val gms: GmsRpc) {
    /**
     * The caller's extras are changed in place, and any appid, sender or scope already in them is
     * overwritten. The returned task is whatever gms.send returns.
     */
    fun request(instanceId: String, sender: String, scope: String, extras: Bundle): Task<Bundle> {
        extras.putString("appid", instanceId)
        extras.putString("sender", sender)
        extras.putString("scope", scope)
        return gms.send(extras)
    }
}
