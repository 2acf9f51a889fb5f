/*
 * One three-slot holder that plays several callback roles, chosen by the constructor that filled
 * it and the interface method called. It stores a freshly fetched instance-id token, builds a
 * session handler, supplies a scheduled worker, or sends an auth action request with a user's
 * token. The slots are untyped and each method casts them to the types its role expects, so
 * calling a method on an instance built for another role can throw a ClassCastException. All three
 * fields are set once in a constructor.
 */
package firebase.iid.impl;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.iid.FirebaseInstanceId;
import com.razorpay.r0_2;

import adapter.TaskAdapter;
import auth.ActionSettings;
import auth.AuthUser;
import auth.UserToken;
import inject.ValueProvider;
import scheduling.LocalStore;
import scheduling.ScheduleSettings;
import scheduling.ScheduledWorker;
import session.Session;
import session.SessionOwner;
import sessionhandler.BasicSessionHandler;
import sessionhandler.ConfiguredSessionHandler;
import sessionhandler.SessionConfig;
import sessionhandler.SessionHandler;
import sessionhandler.SessionListener;

import java.util.List;

public final class AuthTokenContinuation implements SuccessContinuation, ValueProvider, Continuation {
    public final Object context;
    public final Object subtypeOrKey;
    public final Object extra;

    /**
     * The instance-id string argument is not kept; only the instance, sender id and scope are
     * stored, for then(Object) to read.
     */
    public AuthTokenContinuation(FirebaseInstanceId firebaseInstanceId, String senderId, String scope, String instanceIdString) {
        this.context = firebaseInstanceId;
        this.subtypeOrKey = senderId;
        this.extra = scope;
    }

    public AuthTokenContinuation(Object first, Object second, Object third) {
        this.context = first;
        this.subtypeOrKey = second;
        this.extra = third;
    }

    /**
     * Picks the configured handler when a session config is present and the basic one when it is
     * null. Both receive the owner from context and the list from extra.
     */
    public SessionHandler buildSession(Session session, SessionListener listener) {
        SessionConfig config = (SessionConfig) this.subtypeOrKey;
        if (config != null) {
            return new ConfiguredSessionHandler(session, (SessionOwner) this.context, config, listener, (List) this.extra);
        }
        return new BasicSessionHandler(session, (SessionOwner) this.context, listener, (List) this.extra);
    }

    /**
     * Slot order differs from the other constructors: the settings go into context and the user
     * into extra.
     */
    public AuthTokenContinuation(AuthUser user, String key, ActionSettings settings) {
        this.subtypeOrKey = key;
        this.context = settings;
        this.extra = user;
    }

    /**
     * Runs after a token fetch succeeds. It writes the token with the app version and current
     * time, then returns an already completed task, so chained steps receive a TokenResult.
     */
    @Override
    public Task then(Object result) {
        FirebaseInstanceId firebaseInstanceId = (FirebaseInstanceId) this.context;
        String senderId = (String) this.subtypeOrKey;
        String scope = (String) this.extra;
        String token = (String) result;
        com.google.firebase.iid.a_2 store = FirebaseInstanceId.j;
        String prefix = firebaseInstanceId.g();
        String appVersion = firebaseInstanceId.c.getAppVersion();
        // Persist the fresh token together with the app version and the current time.
        synchronized (store) {
            String encoded = com.google.firebase.iid.a_2.a_3.a(token, appVersion, System.currentTimeMillis());
            // When encoding yields null, nothing is written, yet the token is still returned
            // below.
            if (encoded != null) {
                SharedPreferences.Editor edit = store.a.edit();
                edit.putString(com.google.firebase.iid.a_2.b(prefix, senderId, scope), encoded);
                // commit writes synchronously, so the entry is stored before the returned task
                // exists.
                edit.commit();
            }
        }
        return Tasks.forResult(new StaticTokenResult(token));
    }

    /**
     * Builds a new worker on each call, asking both providers for fresh values and taking the
     * Context from the adapter's target.
     */
    @Override
    public Object get() {
        return new ScheduledWorker((LocalStore) ((ValueProvider) this.context).get(), (ScheduleSettings) ((ValueProvider) this.subtypeOrKey).get(), (Context) ((r0_2) ((TaskAdapter) this.extra).target).a);
    }

    /**
     * The token from the finished task must be non-null and non-empty, and the key non-empty, or
     * the Preconditions checks throw. Missing settings are replaced by defaults from an empty
     * builder. A non-null value from the auth instance's field i overwrites settings.languageCode,
     * which also changes a caller-supplied settings object.
     */
    @Override
    public Object then(Task task) {
        UserToken userToken = (UserToken) task.getResult();
        FirebaseAuth auth = FirebaseAuth.getInstance(((AuthUser) this.extra).getApp());
        String token = userToken.token;
        Preconditions.checkNotNull(token);
        Preconditions.checkNotEmpty(token);
        String key = (String) this.subtypeOrKey;
        Preconditions.checkNotEmpty(key);
        ActionSettings settings = (ActionSettings) this.context;
        if (settings == null) {
            settings = new ActionSettings(new ActionSettings.Builder());
        }
        String languageCode = auth.i;
        if (languageCode != null) {
            settings.languageCode = languageCode;
        }
        return auth.e.zza(token, key, settings);
    }
}
