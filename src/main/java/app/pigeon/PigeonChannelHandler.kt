/*
 * Routes callbacks from several plugins through one class: the constructor stores a target object
 * and an integer kind, and each interface method casts target to the type it needs. onMethodCall
 * and then branch on kind, and reply uses kind only to choose its error text. The other methods
 * each serve one role and ignore kind. onMethodCall reads an argument list, does one platform or
 * registry action and answers through the given ChannelReply, mostly as a success or error
 * wrapper. reply turns the answer to a pigeon_newInstance call into a Result for a callback held
 * in target, and then either parses a registration Bundle or builds a query result from a Task.
 */
package app.pigeon

import Q3.I_2
import Q3.V0_2
import Q3.b1_2
import Q3.f1_2

import android.content.Intent
import android.net.http.SslCertificate
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.webkit.ClientCertRequest
import android.webkit.CookieManager
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebStorage

import androidx.lifecycle.Observer

import authcore.AuthSession
import authcore.Credential
import authcore.SessionCredential

import authplugin.AuthConverters
import authplugin.AuthMessages
import authplugin.ChannelErrors
import authplugin.CredentialRegistry
import authplugin.SessionRegistry

import app.messaging.ChannelReply
import app.messaging.MessageChannel
import app.webview.InstanceManager
import app.webview.JavaScriptChannel

import com.google.android.gms.common.internal.Preconditions
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.firebase.storage.B_2
import com.google.firebase.storage.StorageRegistrar
import com.google.firebase.storage.y_2
import com.google.firebase.storage.z_2

import components.DependencyContainer
import components.InstanceFactory

import contracts.PickMedia
import contracts.PickMultipleMedia

import coreplugin.CorePluginApi
import coreplugin.ListReply

import errors.ErrorWrapper

import exceptions.AuthException

import hostapi.HostApiErrors
import hostapi.StringHostApi

import imagepicker.ListResult
import imagepicker.PickerDelegate
import imagepicker.PickerLimits
import imagepicker.PickerMessages
import imagepicker.PickerPlugin

import inject.DeferredValue
import inject.ValueProvider

import io.flutter.plugins.firebase.core.FlutterFirebasePlugin
import io.flutter.plugins.webviewflutter.WebChromeClientProxyApi

import messaging.PushMessage

import messagingplugin.MessageMaps
import messagingplugin.MessagingChannelPlugin

import querycore.QueryView

import requests.MediaRequest

import workers.BackgroundTask

import java.io.IOException
import java.security.cert.X509Certificate
import java.util.UUID

/** Callback shared by several plugins; [kind] selects which one runs against [target]. */
class PigeonChannelHandler(
    val target: Any,
    val kind: Int,
) :
    DeferredValue.Handler<TokenProvider>,
    MessageChannel.MessageHandler<Any?>,
    Observer<PushMessage>,
    Continuation<Any?, Any?>,
    MessageChannel.Reply<Any?>,
    InstanceFactory,
    B_2.a_2<OnFailureListener, y_2.a_2> {

  /**
   * Casts target to y_2 and passes it to z_2.c.b before the listener's onFailure gets what
   * snapshot.a() returns; if target is any other type, the cast throws ClassCastException before
   * the listener is called.
   */
  override fun a(
      listener: OnFailureListener,
      snapshot: y_2.a_2,
  ) {
    val task = target as y_2
    z_2.c.b(task)
    listener.onFailure(snapshot.a())
  }

  /**
   * Works as a factory only when target is a StorageRegistrar; the container is passed through
   * unchanged with the registrar to StorageRegistrar.a.
   */
  override fun create(
      container: DependencyContainer,
  ): Any? =
      StorageRegistrar.a(target as StorageRegistrar, container)

  /**
   * Each observed PushMessage is converted to a map and sent to Dart as "Messaging#onMessage"; the
   * null third argument means no result from the Dart side is awaited.
   */
  override fun onChanged(
      value: PushMessage,
  ) {
    val plugin = target as MessagingChannelPlugin
    val map = MessageMaps.toMap(value)
    plugin.channel.invokeMethod("Messaging#onMessage", map, null)
  }

  /**
   * Runs once the deferred provider resolves: the resolved provider is stored in the source before
   * a TokenListener(0) is attached to it, so the source already holds the provider by the time the
   * listener is added.
   */
  override fun handle(
      provider: ValueProvider<TokenProvider>,
  ) {
    val source = target as TokenSource
    val tokenProvider = provider.get()
    source.provider.set(tokenProvider)
    tokenProvider.addListener(TokenListener(0))
  }

  /**
   * call is the decoded argument list, read by position; kind, fixed at construction, decides
   * which message this instance serves, and any kind without its own branch falls to the else
   * branch at the end.
   */
  override fun onMethodCall(
      call: Any?,
      pigeon_reply: ChannelReply,
  ) {
    when (kind) {
      // Builds a SessionCredential from the session found by id and stores it in
      // CredentialRegistry under a fresh random UUID, replying with that id so later calls can
      // refer to it; if value or session is null, checkNotNull throws before anything is stored or
      // replied.
      1 -> {
        val list = ArrayList<Any?>()
        val args = call as ArrayList<*>
        val sessionId = args[0] as String?
        val value = args[1] as String?
        val session: AuthSession? = SessionRegistry.sessions[sessionId]
        Preconditions.checkNotNull(value)
        Preconditions.checkNotNull(session)
        val credential = SessionCredential(value, session, null)
        val credentialId = UUID.randomUUID().toString()
        CredentialRegistry.credentials.put(credentialId, credential)
        list.add(0, credentialId)
        pigeon_reply.reply(list)
      }
      // Turns the pigeon input into a Credential; an AuthException is sent back as a wrapped error
      // and the early return keeps the success list from being sent too.
      2 -> {
        val list = ArrayList<Any?>()
        val input = (call as ArrayList<*>)[0] as AuthMessages.CredentialInput?
        val credential: Credential
        try {
          credential = CredentialRegistry.toCredential(input)
        } catch (e: AuthException) {
          pigeon_reply.reply(AuthMessages.wrapError(e))
          return
        }
        // Slot 0 of the reply holds the credential's details converted to a pigeon value.
        list.add(0, AuthConverters.toPigeonValue(credential.details()))
        pigeon_reply.reply(list)
      }
      // The work runs on the cached thread pool through BackgroundTask(1, name, source);
      // completeWith forwards the outcome of source to ListReply, which owns the reply, so this
      // branch never replies directly.
      3 -> {
        val list = ArrayList<Any?>()
        val name = (call as ArrayList<*>)[0] as String?
        val result = ListReply(list, pigeon_reply)
        val source = TaskCompletionSource<Any?>()
        FlutterFirebasePlugin.cachedThreadPool.execute(BackgroundTask(1, name, source))
        CorePluginApi.completeWith(source, result)
      }
      5 -> {
        val list = ArrayList<Any?>()
        val args = call as ArrayList<*>
        val source = args[0] as PickerMessages.SourceSpec?
        val options = args[1] as PickerMessages.SelectionOptions?
        val result = ListResult(list, pigeon_reply)
        val state = (target as PickerPlugin).activityState
        // A delegate is used only when both the activity state and its activity exist; otherwise
        // the caller gets a "no_activity" error and nothing is launched.
        val delegate: PickerDelegate? =
            if (state != null && state.activity != null) {
              state.delegate
            } else {
              null
            }
        if (delegate == null) {
          result.error(
              PickerMessages.PickerError(
                  "no_activity",
                  "image_picker plugin requires a foreground activity.",
              ))
        } else if (!delegate.setPendingCall(source!!.type, null, result)) {
          // setPendingCall received the source type and result; when it returns false, the result
          // is finished with finishWithAlreadyActive and no intent is started.
          PickerDelegate.finishWithAlreadyActive(result)
        } else {
          val usePhotoPicker = options!!.usePhotoPicker
          val activity = delegate.activity
          val intent: Intent
          // With the photo picker, images and videos are both requested; allowMultiple switches to
          // the multi-select contract, whose item cap comes from PickerLimits.limitFor(options).
          if (usePhotoPicker) {
            val mediaType = PickMedia.ImagesAndVideos
            if (options.allowMultiple) {
              val limit = PickerLimits.limitFor(options)
              val contract = PickMultipleMedia(limit)
              val request = MediaRequest()
              request.mediaType = mediaType
              intent = contract.createIntent(activity, request)
            } else {
              val contract = PickMedia()
              val request = MediaRequest()
              request.mediaType = mediaType
              intent = contract.createIntent(activity, request)
            }
          } else {
            // Without the photo picker, GET_CONTENT is opened with a wildcard type, the MIME_TYPES
            // extra narrows it to video and image, and ALLOW_MULTIPLE carries the same flag as the
            // photo-picker path.
            intent = Intent("android.intent.action.GET_CONTENT")
            intent.setType("*/*")
            intent.putExtra("android.intent.extra.MIME_TYPES", arrayOf("video/*", "image/*"))
            intent.putExtra("android.intent.extra.ALLOW_MULTIPLE", options.allowMultiple)
          }
          // Nothing is replied here; the picked media comes back later as an activity result for
          // request code 2347, and result was registered with the delegate above.
          activity.startActivityForResult(intent, 2347)
        }
      }
      // Any Throwable from api.handle replaces the whole list with HostApiErrors.wrap(e), so the
      // reply is either a one-element result list or the error list, never both.
      7 -> {
        val api = target as StringHostApi
        var list = ArrayList<Any?>()
        val arg = (call as ArrayList<*>)[0] as String?
        try {
          list.add(0, api.handle(arg))
        } catch (e: Throwable) {
          list = HostApiErrors.wrap(e)
        }
        pigeon_reply.reply(list)
      }
      // warnIfStopped runs inside the try, so anything it throws is returned as a wrapped error
      // and the instance is neither destroyed nor removed.
      8 -> {
        val api = target as InstanceManager
        val args = call as List<Any?>
        val identifier = args[0] as Long
        val wrapped: List<Any?> =
            try {
              api.warnIfStopped()
              val instance = api.getInstance(identifier)
              // Only instances of f1_2.a_2 get destroy(); the identifier is removed from
              // strongInstances in every case.
              if (instance is f1_2.a_2) {
                instance.destroy()
              }
              api.strongInstances.remove(identifier)
              ResultWrapper.wrap(null)
            } catch (e: Throwable) {
              ErrorWrapper.wrap(e)
            }
        pigeon_reply.reply(wrapped)
      }
      // Cancels the client-certificate request that Dart passed as an instance; a failure is
      // returned as a wrapped error instead of being thrown.
      10 -> {
        val args = call as List<Any?>
        val request = args[0] as ClientCertRequest
        val wrapped: List<Any?> =
            try {
              request.cancel()
              ResultWrapper.wrap(null)
            } catch (e: Throwable) {
              ErrorWrapper.wrap(e)
            }
        pigeon_reply.reply(wrapped)
      }
      // Registers the process-wide CookieManager singleton under the identifier Dart chose, so
      // later messages that name that identifier reach this same object.
      11 -> {
        val api: I_2 = target as Q3.m_2
        val args = call as List<Any?>
        val identifier = args[0] as Long
        val wrapped: List<Any?> =
            try {
              api.a.instanceManager.addDartCreatedInstance(CookieManager.getInstance(), identifier)
              ResultWrapper.wrap(null)
            } catch (e: Throwable) {
              ErrorWrapper.wrap(e)
            }
        pigeon_reply.reply(wrapped)
      }
      // Tells the WebChromeClient that the custom view was hidden, replying with a null success.
      12 -> {
        val args = call as List<Any?>
        val callback = args[0] as WebChromeClient.CustomViewCallback
        val wrapped: List<Any?> =
            try {
              callback.onCustomViewHidden()
              ResultWrapper.wrap(null)
            } catch (e: Throwable) {
              ErrorWrapper.wrap(e)
            }
        pigeon_reply.reply(wrapped)
      }
      // Registers the registrar's assetManager under the Dart-chosen identifier.
      13 -> {
        val api: Q3.L_2 = target as Q3.v_2
        val args = call as List<Any?>
        val identifier = args[0] as Long
        val wrapped: List<Any?> =
            try {
              val registrar = api.a
              registrar.instanceManager.addDartCreatedInstance(registrar.assetManager, identifier)
              ResultWrapper.wrap(null)
            } catch (e: Throwable) {
              ErrorWrapper.wrap(e)
            }
        pigeon_reply.reply(wrapped)
      }
      // Creates a JavaScriptChannel named by the second argument, bound to api, and registers it
      // under the identifier from the first argument.
      15 -> {
        val api = target as Q3.A_2
        val args = call as List<Any?>
        val identifier = args[0] as Long
        val value = args[1] as String
        val wrapped: List<Any?> =
            try {
              api.a.instanceManager.addDartCreatedInstance(JavaScriptChannel(value, api), identifier)
              ResultWrapper.wrap(null)
            } catch (e: Throwable) {
              ErrorWrapper.wrap(e)
            }
        pigeon_reply.reply(wrapped)
      }
      // Below API level Q the X509 certificate is not read: a debug line is logged and null is
      // returned as a success, not as an error.
      17 -> {
        val args = call as List<Any?>
        val certificate = args[0] as SslCertificate
        val wrapped: List<Any?> =
            try {
              val x509Certificate: X509Certificate? =
                  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    certificate.x509Certificate
                  } else {
                    Log.d(
                        "SslCertificateProxyApi",
                        "SslCertificate.getX509Certificate requires Build.VERSION_CODES.Q.",
                    )
                    null
                  }
              ResultWrapper.wrap(x509Certificate)
            } catch (e: Throwable) {
              ErrorWrapper.wrap(e)
            }
        pigeon_reply.reply(wrapped)
      }
      // Replies with the distinguished name's uName string.
      18 -> {
        val args = call as List<Any?>
        val name = args[0] as SslCertificate.DName
        val wrapped: List<Any?> =
            try {
              ResultWrapper.wrap(name.uName)
            } catch (e: Throwable) {
              ErrorWrapper.wrap(e)
            }
        pigeon_reply.reply(wrapped)
      }
      // Cancels the SSL error handler Dart passed in and replies with a null success.
      19 -> {
        val args = call as List<Any?>
        val handler = args[0] as SslErrorHandler
        val wrapped: List<Any?> =
            try {
              handler.cancel()
              ResultWrapper.wrap(null)
            } catch (e: Throwable) {
              ErrorWrapper.wrap(e)
            }
        pigeon_reply.reply(wrapped)
      }
      // Scroll offsets are widened from Int to Long and passed to b1_2 as x, then y; for example,
      // scrollX 0 and scrollY 120 become 0L and 120L.
      20 -> {
        val args = call as List<Any?>
        val view = args[0] as View
        val wrapped: List<Any?> =
            try {
              val x = view.scrollX.toLong()
              val y = view.scrollY.toLong()
              ResultWrapper.wrap(b1_2(x, y))
            } catch (e: Throwable) {
              ErrorWrapper.wrap(e)
            }
        pigeon_reply.reply(wrapped)
      }
      // Writes the Boolean argument straight into the client's field f; nothing else is touched.
      21 -> {
        val args = call as List<Any?>
        val client = args[0] as WebChromeClientProxyApi.WebChromeClientImpl
        val enabled = args[1] as Boolean
        val wrapped: List<Any?> =
            try {
              client.f = enabled
              ResultWrapper.wrap(null)
            } catch (e: Throwable) {
              ErrorWrapper.wrap(e)
            }
        pigeon_reply.reply(wrapped)
      }
      // Deletes all data in the given WebStorage and replies with a null success.
      23 -> {
        val args = call as List<Any?>
        val storage = args[0] as WebStorage
        val wrapped: List<Any?> =
            try {
              storage.deleteAllData()
              ResultWrapper.wrap(null)
            } catch (e: Throwable) {
              ErrorWrapper.wrap(e)
            }
        pigeon_reply.reply(wrapped)
      }
      else -> {
        // Casts target to V0_2; on API level N or above the object registered is V0_2.b_2(api),
        // below it V0_2.a_2(api), both under the Dart-chosen identifier.
        val api = target as V0_2
        val args = call as List<Any?>
        val identifier = args[0] as Long
        val wrapped: List<Any?> =
            try {
              val instanceManager = api.a.instanceManager
              instanceManager.addDartCreatedInstance(
                  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) V0_2.b_2(api) else V0_2.a_2(api),
                  identifier,
              )
              ResultWrapper.wrap(null)
            } catch (e: Throwable) {
              ErrorWrapper.wrap(e)
            }
        pigeon_reply.reply(wrapped)
      }
    }
  }

  /**
   * kind only picks which pigeon_newInstance channel the connection-error text names; kinds 9, 14,
   * 16 and 22 have their own names and every other kind names WebViewClient.
   */
  override fun reply(
      message: Any?,
  ) {
    val connectionError =
        when (kind) {
          9 ->
              "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.AndroidMessage.pigeon_newInstance'."
          14 ->
              "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.HttpAuthHandler.pigeon_newInstance'."
          16 ->
              "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.SslCertificate.pigeon_newInstance'."
          22 ->
              "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.WebResourceResponse.pigeon_newInstance'."
          else ->
              "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.WebViewClient.pigeon_newInstance'."
        }
    // Only a list with more than one element is read as code, message and details. A reply that is
    // not a list is reported as a channel error naming the pigeon_newInstance channel chosen by
    // kind. The result goes to target, the sender's callback.
    val callback = target as (Result<Unit>) -> Unit
    if (message is List<*>) {
      if (message.size > 1) {
        val code = message[0] as String
        val errorMessage = message[1] as String
        val details = message[2] as String?
        callback(Result.failure<Unit>(Q3.a_2(code, errorMessage, details)))
      } else {
        callback(Result.success(Unit))
      }
    } else {
      // A non-list reply, such as null, becomes a "channel-error" failure with empty details.
      callback(Result.failure(ChannelErrors.create("channel-error", connectionError, "")))
    }
  }

  /**
   * Runs after the task completes; kind 6 reads a registration Bundle and every other kind builds
   * a query result from target.
   */
  override fun then(
      task: Task<Any?>,
  ): Any? =
    when (kind) {
      6 -> {
        // Passing IOException::class.java makes getResult rethrow an IOException from a failed
        // task as it is; a null Bundle is reported as SERVICE_NOT_AVAILABLE.
        val result = task.getResult(IOException::class.java) as Bundle?
        if (result == null) {
          throw IOException("SERVICE_NOT_AVAILABLE")
        }
        // Checks in order: a registration_id is returned if present, otherwise an "unregistered"
        // value is returned; only when both are missing is the error key read.
        var string = result.getString("registration_id")
        if (string == null) {
          string = result.getString("unregistered")
          if (string == null) {
            val error = result.getString("error")
            // Example: error "RST" throws IOException("INSTANCE_ID_RESET"); error "TIMEOUT" throws
            // IOException("TIMEOUT"); a Bundle with none of the three keys is logged and then
            // throws SERVICE_NOT_AVAILABLE.
            if ("RST" == error) {
              throw IOException("INSTANCE_ID_RESET")
            }
            if (error != null) {
              throw IOException(error)
            }
            // The new Throwable only supplies a stack trace for the log line; it is not thrown.
            Log.w("FirebaseMessaging", "Unexpected response: $result", Throwable())
            throw IOException("SERVICE_NOT_AVAILABLE")
          }
        }
        string
      }
      else -> {
        // target must be a firestore h_2 and the task result a QueryView; a new h_2 built from
        // query.a and the same firestore, the QueryView and that firestore go to the j_2
        // constructor, whose object becomes the continuation's result.
        val query = target as com.google.firebase.firestore.h_2
        val firestore = query.b
        com.google.firebase.firestore.j_2(
            com.google.firebase.firestore.h_2(query.a, firestore),
            task.result as QueryView,
            firestore,
        )
      }
    }
}
