/*
 * Routes calls from several callback and continuation interfaces to one behaviour, chosen by the
 * integer kind and run against target after casting it to the type that behaviour expects. Each h
 * call decodes a positional argument list and runs one action, such as a Firebase call, an
 * image-picker video request, a broadcast or a WebView object accessor. It answers through reply,
 * either at once or when a Task completes. i reads replies sent back on pigeon channels and passes
 * a Result to the callback held in target. The two then overloads turn one Task result into a
 * value or into a new Task. A target of the wrong type for its kind throws ClassCastException at
 * the cast.
 */
package app.pigeon

import C3.m0_2
import C3.s0

import O2.H_2
import O2.K_2

import Q3.B0_2
import Q3.D0_2
import Q3.K0_2
import Q3.g0_2
import Q3.w0_2
import Q3.x0_2

import android.content.Intent
import android.content.pm.PackageManager
import android.net.http.SslCertificate
import android.util.Log
import android.view.View
import android.webkit.GeolocationPermissions
import android.webkit.WebStorage

import app.webview.RemoveReferenceCallback

import authplugin.ChannelErrors

import contracts.PickMedia

import com.google.android.gms.common.internal.Preconditions
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.SuccessContinuation
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore

import d2.N_2
import d2.q0_2

import errors.ErrorWrapper

import inject.ValueProvider

import q2.O_2

import requests.MediaRequest

import util.Assert

/**
 * Shared callback object; [kind] selects which behaviour a call runs and
 * [target] holds the object that behaviour works on.
 */
@Suppress("UNCHECKED_CAST")
class PigeonCallbackDispatcher(
    @JvmField val target: Any?,
    @JvmField val kind: Int,
) : SuccessContinuation<Any?, Any?>, y3.b_2.c_2<Any?>, M3.k_2.c_2, y3.b_2.d_2<Any?>, R3.c_2.b_2,
    V0.b_2.a_2<Any?>, Continuation<Any?, Any?>, G2.a_2.a_3<Any?> {

    /**
     * Ignores kind and always forwards path to target's f, so any object built with a different
     * target type throws ClassCastException here.
     */
    override fun a(path: String?) {
        (target as M3.k_2).f(path)
    }

    /**
     * Returns true if view is an instance of any listed class. An empty array, or a null view,
     * gives false.
     */
    override fun c(view: View?): Boolean {
        // The cast needs target to be an array of Class objects; a target of any other type throws
        // ClassCastException before any check runs.
        val classes = target as Array<Class<*>>
        return classes.any { it.isInstance(view) }
    }

    /**
     * Only kind 24 is tested; every other kind takes the else branch, so target must match the
     * type that branch casts to. Both branches return null.
     */
    override fun d(): Any? {
        when (kind) {
            24 -> {
                (target as T0.j_2).i.g()
                return null
            }
            else -> {
                val owner = target as T0.l_2
                // Calls owner.c.a once for each element that owner.b.v() returns, always with 1 as
                // the second argument. An empty collection does nothing.
                for (context in owner.b.v()) {
                    owner.c.a(context, 1)
                }
                return null
            }
        }
    }

    override fun e(provider: ValueProvider<Any?>) {
        val holder = target as r2.a_2
        // d is assigned and value.addListener(holder.f) is called under the holder's lock, so code that also
        // locks the holder sees both steps together. A null from the provider clears d and skips
        // the call.
        synchronized(holder) {
            // The cast runs before d is assigned, so a non-null value of another type throws
            // inside the lock and leaves the old d in place.
            val value = provider.get() as TokenProvider?
            holder.d = value
            if (value != null) {
                value.addListener(holder.f)
            }
        }
    }

    /**
     * Every kind not matched below, for example 0 or 24, falls into the else branch, which
     * registers the WebStorage singleton. The arguments are read by position from obj, which must
     * be a list.
     */
    override fun h(obj: Any?, reply: y3.a_2<Any?>) {
        when (kind) {
            1 -> {
                val result = ArrayList<Any?>()
                // The first list element is the key into the static map C3.r_2.b.
                val key = (obj as ArrayList<*>)[0] as String?
                val callback = m0_2(result, reply)
                target as C3.s_2
                // checkNotNull throws when no user is stored under key; that exception leaves h
                // before any reply is made.
                val user = C3.r_2.b.get(key) as d2.A_2?
                Preconditions.checkNotNull(user)
                val firebaseUser = user as e2.n_2
                // The FirebaseAuth instance comes from the app found through the stored user, so
                // users of different apps use their own instances.
                val auth = FirebaseAuth.getInstance(W1.f_2.f(firebaseUser.e.c))
                // h returns before the task finishes; the reply is sent later through the
                // listener, which wraps callback.
                auth.e.zza(firebaseUser, auth.k)
                    .continueWithTask(q0_2(auth))
                    .addOnCompleteListener(C3.f_2(callback, 6))
            }
            2 -> {
                val result = ArrayList<Any?>()
                val args = obj as ArrayList<*>
                // alias selects the stored object in C3.s_2.a, and value is the second list
                // element passed to its i.
                val alias = args[0] as String?
                val value = args[1] as String?
                target as C3.t_2
                (C3.s_2.a.get(alias) as N_2).i(value)
                // A list holding one null is the success reply shape used by these branches; an
                // exception thrown above leaves h before reply.i runs.
                result.add(0, null)
                reply.i(result)
            }
            3 -> {
                val result = ArrayList<Any?>()
                val args = obj as ArrayList<*>
                val options = args[0] as C3.u_2.a_2?
                val id = args[1] as String?
                val listCb = s0(result, reply)
                target as C3.r_2
                val res: d2.w_2
                try {
                    // If building the object from options throws N2.a_2, the error goes to listCb,
                    // and the return keeps res.d from ever running.
                    res = C3.r_2.a(options)
                } catch (ex: N2.a_2) {
                    listCb.a(C3.j_2.c(ex))
                    return
                }
                // The reply for this kind is sent only when the task from res.d(id) completes.
                res.d(id).addOnCompleteListener(C3.d_2(listCb, 6))
            }
            6 -> {
                val result = ArrayList<Any?>()
                val args = obj as ArrayList<*>
                val source = args[0] as M3.p_2.k_2?
                val mediaOptions = args[1] as M3.p_2.m_2?
                val generalOptions = args[2] as M3.p_2.e_2?
                val callback = M3.r_2(result, reply)
                val state = (target as M3.l_2).b
                // A delegate exists only while state and state.b are both non-null; otherwise the
                // caller gets the "no_activity" error and nothing is launched.
                val delegate: M3.k_2? = if (state != null && state.b != null) state.c else null
                if (delegate == null) {
                    callback.b(M3.p_2.d_2("no_activity", "image_picker plugin requires a foreground activity."))
                } else {
                    // A null source throws NullPointerException here, before any reply.
                    val camera = source!!.b
                    if (camera != null) {
                        // Ordinal 1 selects FRONT and any other ordinal selects REAR; a null
                        // camera leaves delegate.n unchanged.
                        delegate.n = if (camera.ordinal != 1) M3.k_2.a_2.REAR else M3.k_2.a_2.FRONT
                    }
                    // When generalOptions.a is true the reply is an error and no intent or
                    // permission request is made.
                    if (generalOptions!!.a) {
                        callback.b(RuntimeException("Multi-video selection is not implemented"))
                    } else {
                        // Ordinal 0 takes the camera path in the else-if below and ordinal 1 takes
                        // the gallery path; any other ordinal matches neither branch.
                        val sourceType = source.a.ordinal
                        if (sourceType != 0) {
                            if (sourceType == 1) {
                                val usePhotoPicker = generalOptions.b
                                // When delegate.m returns false, M3.k_2.c(callback) runs instead
                                // of starting an activity.
                                if (!delegate.m(null, mediaOptions, callback)) {
                                    M3.k_2.c(callback)
                                } else {
                                    val activity = delegate.b
                                    val intent: Intent
                                    if (usePhotoPicker) {
                                        val contract = PickMedia()
                                        val videoOnly = PickMedia.VideoOnly
                                        val request = MediaRequest()
                                        request.mediaType = videoOnly
                                        intent = contract.createIntent(activity, request)
                                    } else {
                                        intent = Intent("android.intent.action.GET_CONTENT")
                                        intent.setType("video/*")
                                    }
                                    // The outcome comes back through the activity's
                                    // onActivityResult under this request code, so the handler
                                    // there must use the same number.
                                    activity.startActivityForResult(intent, 2352)
                                }
                            }
                        } else if (!delegate.m(null, mediaOptions, callback)) {
                            M3.k_2.c(callback)
                        } else {
                            // The camera permission is requested first when it has not been granted yet.
                            if (delegate.l()) {
                                val permissions = delegate.e
                                // The method returns before delegate.k(),
                                // so k() is not started while the request with code 2355 is
                                // pending.
                                if (w.a_2.checkSelfPermission(permissions.b as l3.d_2, "android.permission.CAMERA") != PackageManager.PERMISSION_GRANTED) {
                                    v.a_2.a(permissions.b as l3.d_2, arrayOf("android.permission.CAMERA"), 2355)
                                    return
                                }
                            }
                            // Runs when delegate.l() is false or when the camera permission is
                            // already granted.
                            delegate.k()
                        }
                    }
                }
            }
            8 -> {
                val plugin = target as P3.b_2
                var result = ArrayList<Any?>()
                try {
                    // Any Throwable, including one from sendBroadcast, becomes the error list from
                    // ErrorWrapper.wrap, so reply.i runs exactly once on both paths.
                    val intent = Intent("close action")
                    plugin.a.sendBroadcast(intent)
                    // Index 0 holds null, the success shape. The catch replaces the whole list, so
                    // a failure never leaves a partial success list.
                    result.add(0, null)
                } catch (t: Throwable) {
                    result = ErrorWrapper.wrap(t)
                }
                reply.i(result)
            }
            14 -> {
                target as Q3.x_2
                val a = obj as List<Any?>
                val callback = a[0] as GeolocationPermissions.Callback
                val origin = a[1] as String
                val allow = a[2] as Boolean
                val retain = a[3] as Boolean
                val e = try {
                    // Passes the origin and the allow and retain choices to the WebView's
                    // geolocation callback.
                    callback.invoke(origin, allow, retain)
                    ResultWrapper.wrap(null)
                } catch (t: Throwable) {
                    ErrorWrapper.wrap(t)
                }
                reply.i(e)
            }
            16 -> {
                target as x0_2
                val a = obj as List<Any?>
                val certificate = a[0] as SslCertificate
                val e = try {
                    val notBefore = certificate.validNotBeforeDate
                    // validNotBeforeDate can be null, and then null is wrapped; otherwise the
                    // reply holds the date as epoch milliseconds.
                    ResultWrapper.wrap(notBefore?.time)
                } catch (t: Throwable) {
                    ErrorWrapper.wrap(t)
                }
                reply.i(e)
            }
            17 -> {
                target as w0_2
                val a = obj as List<Any?>
                val name = a[0] as SslCertificate.DName
                val e = try {
                    // Replies with the organization name from the certificate's distinguished
                    // name. An exception from the getter becomes an error list rather than
                    // escaping.
                    ResultWrapper.wrap(name.oName)
                } catch (t: Throwable) {
                    ErrorWrapper.wrap(t)
                }
                reply.i(e)
            }
            19 -> {
                target as B0_2
                val a = obj as List<Any?>
                val view = a[0] as View
                val x = a[1] as Long
                val y = a[2] as Long
                val e = try {
                    // toInt keeps only the low 32 bits, so a Long of 4294967297 scrolls by 1.
                    view.scrollBy(x.toInt(), y.toInt())
                    ResultWrapper.wrap(null)
                } catch (t: Throwable) {
                    ErrorWrapper.wrap(t)
                }
                reply.i(e)
            }
            20 -> {
                target as D0_2
                val a = obj as List<Any?>
                val client = a[0] as D0_2.b_2
                val value = a[1] as Boolean
                val result = try {
                    // Only the client's e flag is set here; the reply carries no value.
                    client.e = value
                    ResultWrapper.wrap(null)
                } catch (t: Throwable) {
                    ErrorWrapper.wrap(t)
                }
                reply.i(result)
            }
            else -> {
                // WebStorage.getInstance() returns one shared instance, which is registered under
                // the identifier that the Dart side created.
                val api: g0_2 = target as K0_2
                val a = obj as List<Any?>
                val identifier = a[0] as Long
                val e = try {
                    api.a.instanceManager.addDartCreatedInstance(WebStorage.getInstance(), identifier)
                    ResultWrapper.wrap(null)
                } catch (t: Throwable) {
                    ErrorWrapper.wrap(t)
                }
                // Like every branch above, this one calls reply.i exactly once with either the
                // wrapped result or the wrapped error.
                reply.i(e)
            }
        }
    }

    /** The sender's callback that i() answers, for every kind but 9. */
    private val callback get() = target as (Result<Unit>) -> Unit

    override fun i(v: Any?) {
        when (kind) {
            9 -> {
                val reference = target as RemoveReferenceCallback
                // A reply that is a list counts as a channel reply; anything else, including null,
                // counts as a failed connection.
                val isList = v is List<*>
                val id = reference.identifier
                if (isList) {
                    val list = v as List<*>
                    // A list of more than one element is read as error code, message and details;
                    // for kind 9 only those replies and non-list replies are logged.
                    if (list.size > 1) {
                        // Elements 0 and 1 must be strings and element 2 may be null.
                        Result.failure<Unit>(Q3.a_2(list[0] as String, list[1] as String, list[2] as String?))
                        Log.e("PigeonProxyApiRegistrar", "Failed to remove Dart strong reference with identifier: $id")
                    }
                } else {
                    Result.failure<Unit>(
                        Q3.a_2(
                            "channel-error",
                            "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.PigeonInternalInstanceManager.removeStrongReference'.",
                            ""
                        )
                    )
                    Log.e("PigeonProxyApiRegistrar", "Failed to remove Dart strong reference with identifier: $id")
                }
            }
            // These branches use the same reply shape as kind 9 but log nothing; the result goes to
            // target, the sender's callback. A channel failure goes through ChannelErrors.create instead.
            10 -> if (v is List<*>) {
                val list = v
                if (list.size > 1) {
                    callback(Result.failure(Q3.a_2(list[0] as String, list[1] as String, list[2] as String?)))
                } else {
                    // An empty or one-element list, such as [null], reports success to the sender.
                    callback(Result.success(Unit))
                }
            } else {
                callback(Result.failure(ChannelErrors.create(
                    "channel-error",
                    "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.ClientCertRequest.pigeon_newInstance'.",
                    ""
                )))
            }
            11 -> if (v is List<*>) {
                val list = v
                if (list.size > 1) {
                    callback(Result.failure(Q3.a_2(list[0] as String, list[1] as String, list[2] as String?)))
                } else {
                    callback(Result.success(Unit))
                }
            } else {
                callback(Result.failure(ChannelErrors.create(
                    "channel-error",
                    "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.CookieManager.pigeon_newInstance'.",
                    ""
                )))
            }
            12 -> if (v is List<*>) {
                val list = v
                if (list.size > 1) {
                    callback(Result.failure(Q3.a_2(list[0] as String, list[1] as String, list[2] as String?)))
                } else {
                    callback(Result.success(Unit))
                }
            } else {
                callback(Result.failure(ChannelErrors.create(
                    "channel-error",
                    "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.CustomViewCallback.pigeon_newInstance'.",
                    ""
                )))
            }
            13 -> if (v is List<*>) {
                val list = v
                if (list.size > 1) {
                    callback(Result.failure(Q3.a_2(list[0] as String, list[1] as String, list[2] as String?)))
                } else {
                    callback(Result.success(Unit))
                }
            } else {
                callback(Result.failure(ChannelErrors.create(
                    "channel-error",
                    "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.FlutterAssetManager.pigeon_newInstance'.",
                    ""
                )))
            }
            15 -> if (v is List<*>) {
                val list = v
                if (list.size > 1) {
                    callback(Result.failure(Q3.a_2(list[0] as String, list[1] as String, list[2] as String?)))
                } else {
                    callback(Result.success(Unit))
                }
            } else {
                callback(Result.failure(ChannelErrors.create(
                    "channel-error",
                    "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.PrivateKey.pigeon_newInstance'.",
                    ""
                )))
            }
            18 -> if (v is List<*>) {
                val list = v
                if (list.size > 1) {
                    callback(Result.failure(Q3.a_2(list[0] as String, list[1] as String, list[2] as String?)))
                } else {
                    callback(Result.success(Unit))
                }
            } else {
                callback(Result.failure(ChannelErrors.create(
                    "channel-error",
                    "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.SslErrorHandler.pigeon_newInstance'.",
                    ""
                )))
            }
            else -> if (v is List<*>) {
                val list = v
                if (list.size > 1) {
                    callback(Result.failure(Q3.a_2(list[0] as String, list[1] as String, list[2] as String?)))
                } else {
                    callback(Result.success(Unit))
                }
            } else {
                callback(Result.failure(ChannelErrors.create(
                    "channel-error",
                    "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.WebResourceRequest.pigeon_newInstance'.",
                    ""
                )))
            }
        }
    }

    /**
     * Kind 26 maps a Firestore task result; every other kind treats target as the document lookup.
     */
    override fun then(p: Task<Any?>): Any? {
        when (kind) {
            26 -> {
                val firestore = target as FirebaseFirestore
                val result = p.result as t2.A_2?
                return if (result != null) com.google.firebase.firestore.h_2(result, firestore) else null
            }
            else -> {
                val lookup = target as O_2
                if (!p.isSuccessful) {
                    // A failed task rethrows its own exception, so the continuation fails with the
                    // original cause.
                    throw p.exception!!
                }
                val listResult = p.result as List<*>
                // A lookup for one document must return exactly one entry; for any other count
                // Assert.fail runs and, if it returns, a NullPointerException is thrown.
                if (listResult.size != 1) {
                    Assert.fail("Mismatch in docs returned from document lookup.")
                    throw NullPointerException()
                }
                val document = listResult[0] as w2.n_2
                val snapshot: com.google.firebase.firestore.d_2
                // When document.c() is true the snapshot carries the document; when it is false,
                // document.i() must be true, and the snapshot is built with a null document.
                if (document.c()) {
                    snapshot = com.google.firebase.firestore.d_2(lookup.b, document.a, document, false, false)
                } else {
                    if (!document.i()) {
                        // The message ends with the canonical class name of w2.n_2, not the name
                        // of the returned object's class.
                        Assert.fail(
                            "BatchGetDocumentsRequest returned unexpected document type: "
                                + w2.n_2::class.java.canonicalName
                        )
                        throw NullPointerException()
                    }
                    snapshot = com.google.firebase.firestore.d_2(lookup.b, document.a, null, false, false)
                }
                return snapshot
            }
        }
    }

    /**
     * Kind 0 wraps a token result in a completed Task; every other kind starts a new Task from
     * target.
     */
    override fun then(result: Any?): Task<Any?> {
        when (kind) {
            0 -> {
                val tokenResult = result as Z1.b_2
                if (tokenResult.a() != null) {
                    // A token error is only logged, and a Task holding b() is still returned
                    // below, so callers go on without failing.
                    Log.w("FirebaseContextProvider", "Error getting App Check token. Error: " + tokenResult.a())
                }
                return Tasks.forResult<Any?>(tokenResult.b())
            }
            else -> {
                val subscriber = result as K_2
                // The task is taken before subscriber.i() is called, and it is returned as it is,
                // without waiting for it to finish.
                val task = subscriber.g(H_2("S", target as String?))
                subscriber.i()
                return task as Task<Any?>
            }
        }
    }
}
