/*
 * Continuation that yields a token task for a sender and scope. It reuses the cached record when
 * the instance's m check on it is false. Otherwise it starts or joins one network request per
 * sender/scope pair, which fetches the token and stores it through AuthTokenContinuation. It then
 * notifies listeners through TokenRefreshListener and ends in PendingRequestContinuation on the
 * dispatcher's executor. A second role, b(), forwards the two strings to another object.
 */
package firebase.iid.impl;

import android.os.Bundle;
import android.util.Log;
import android.util.Pair;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.iid.FirebaseInstanceId;

import adapter.TaskAdapter;
import collection.CompactMap;
import request.PendingRequestContinuation;

import java.util.concurrent.ThreadPoolExecutor;

public final class TokenRequestContinuation implements Continuation, com.razorpay.n_2 {
    public Object instanceId;
    public String senderId;
    public String scope;

    /**
     * Leaves all fields null; the b() role needs them assigned before it runs.
     */
    public TokenRequestContinuation() {
    }

    /**
     * Requires instanceId to hold an o_2 and passes sender id and scope to k on its field a.
     */
    @Override
    public void b() {
        ((com.razorpay.o_2) this.instanceId).a.k(this.senderId, this.scope);
    }

    public TokenRequestContinuation(FirebaseInstanceId firebaseInstanceId, String senderId, String scope) {
        this.instanceId = firebaseInstanceId;
        this.senderId = senderId;
        this.scope = scope;
    }

    /**
     * Expects the three-argument constructor's FirebaseInstanceId in instanceId; the incoming
     * task's result is not read.
     */
    @Override
    public Object then(Task task) {
        FirebaseInstanceId firebaseInstanceId = (FirebaseInstanceId) this.instanceId;
        String senderId = this.senderId;
        String scope = this.scope;
        String instanceIdString = firebaseInstanceId.f();
        com.google.firebase.iid.a_2.a_3 cachedToken = firebaseInstanceId.i(senderId, scope);
        if (!firebaseInstanceId.m(cachedToken)) {
            // This branch reads cachedToken.a, so it relies on a non-null cached record whenever m
            // returns false.
            return Tasks.forResult(new StaticTokenResult(cachedToken.a));
        }
        ResultDispatcher resultDispatcher = firebaseInstanceId.e;
        Task pendingTask;
        // Requests for the same sender and scope share one running task.
        synchronized (resultDispatcher) {
            // Pair compares both strings with equals, so equal sender and scope values find the
            // same map entry.
            Pair pair = new Pair<>(senderId, scope);
            pendingTask = (Task) ((CompactMap) resultDispatcher.delegate).getOrDefault(pair, null);
            if (pendingTask != null) {
                if (Log.isLoggable("FirebaseInstanceId", Log.DEBUG)) {
                    Log.d("FirebaseInstanceId", "Joining ongoing request for: " + pair);
                }
            } else {
                if (Log.isLoggable("FirebaseInstanceId", Log.DEBUG)) {
                    Log.d("FirebaseInstanceId", "Making new request for: " + pair);
                }
                RpcClient rpcClient = firebaseInstanceId.d;
                // The raw response is mapped by TaskAdapter type 1 on the completing thread. The
                // instance-id string goes only into this request.
                Task continueWith = rpcClient.request(instanceIdString, senderId, scope, new Bundle()).continueWith(DirectExecutor.INSTANCE, new TaskAdapter(rpcClient, 1));
                AuthTokenContinuation storeToken = new AuthTokenContinuation(firebaseInstanceId, senderId, scope, instanceIdString);
                // Order matters: the token is stored before listeners are told, and the final step
                // gets the pair on the dispatcher's executor. The map keeps this last task, so
                // joiners complete only after that step.
                pendingTask = continueWith.onSuccessTask(firebaseInstanceId.a, storeToken).addOnSuccessListener(ImmediateExecutor.INSTANCE, new TokenRefreshListener(firebaseInstanceId, cachedToken)).continueWithTask((ThreadPoolExecutor) resultDispatcher.payload, new PendingRequestContinuation(resultDispatcher, pair));
                ((CompactMap) resultDispatcher.delegate).put(pair, pendingTask);
            }
        }
        return pendingTask;
    }
}
