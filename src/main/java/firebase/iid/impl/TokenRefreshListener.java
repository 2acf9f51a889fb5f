/*
 * Success callback on a token request. It compares the returned token with the record cached
 * before the request and, if the token is new, calls onNewToken on each TokenEvents.Listener in
 * the instance's field h.
 */
package firebase.iid.impl;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;

import token.TokenEvents;

public final class TokenRefreshListener implements OnSuccessListener {
    /**
     * May be null when nothing was cached before the request; then every returned token counts as
     * new.
     */
    public final com.google.firebase.iid.a_2.a_3 cachedRecord;
    public final FirebaseInstanceId instanceId;

    public TokenRefreshListener(FirebaseInstanceId firebaseInstanceId, com.google.firebase.iid.a_2.a_3 cachedRecord) {
        this.instanceId = firebaseInstanceId;
        this.cachedRecord = cachedRecord;
    }

    @Override
    public final void onSuccess(Object result) {
        TokenResult tokenResult = (TokenResult) result;
        FirebaseInstanceId firebaseInstanceId = this.instanceId;
        String token = tokenResult.getToken();
        com.google.firebase.iid.a_2.a_3 cachedRecord = this.cachedRecord;
        // Notify listeners only when the token differs from the cached one.
        if (cachedRecord == null || !token.equals(cachedRecord.a)) {
            // Example: cached "abc" and result "abc" send nothing, while result "abd" calls
            // onNewToken("abd") on each listener in iteration order.
            for (TokenEvents.Listener listener : firebaseInstanceId.h) {
                listener.onNewToken(token);
            }
        }
    }
}
