/*
 * Robolectric tests for webview and image-picker Pigeon handlers run against one messenger and a
 * lazily built ProxyApiRegistrar. pc and pd call a handler or dispatcher kind with an argument
 * list, and r captures the value its reply callback gets. ok is the success reply [null]; code
 * reads an error reply's first element. act and started check that the expected activity was
 * launched for result and return its intent. n counts framework callbacks fired, so one assertion
 * can check several.
 */
import Q3.*
import android.Manifest.permission.CAMERA as CAM
import android.content.*
import android.content.Intent.*
import android.net.http.SslCertificate
import android.os.Looper.getMainLooper
import android.provider.MediaStore.*
import android.view.View
import android.webkit.*
import app.dispatch.*
import app.pigeon.*
import app.webview.*
import hostapi.StringHostApi
import imagepicker.*
import imagepicker.PickerMessages.*
import imagepicker.PickerMessages.SourceType.*
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugins.webviewflutter.WebChromeClientProxyApi
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.time.Duration.ofMillis
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class WebViewTest {
  private val app get() = RuntimeEnvironment.getApplication()
  private val m = BinaryMessenger()
  /**
   * Lazy, so tests not needing the registrar never build it.
   */
  private val reg by lazy { ProxyApiRegistrar(m, app) }
  /**
   * Validity runs from epoch millis 1000 to 2000; the PDh16 reply expects the start, 1000.
   */
  private val cert = SslCertificate("CN=a,O=o,OU=u", "CN=b", Date(1000), Date(2000))
  private val ok = listOf(null)
  private val ch = "dev.flutter.pigeon.webview_flutter_android."
  private var n = 0

  private fun r(f: (y3.a_2<Any?>) -> Unit): Any? { var r: Any? = null; f(y3.a_2 { r = it }); return r }
  private fun pc(t: Any, k: Int, vararg a: Any?) = r { PigeonChannelHandler(t, k).onMethodCall(arrayListOf(*a), it) }
  private fun pd(t: Any?, k: Int, vararg a: Any?) = r { PigeonCallbackDispatcher(t, k).h(arrayListOf(*a), it) }

  private fun code(r: Any?) = (r as List<*>)[0]
  private fun act() = Robolectric.buildActivity(l3.d_2::class.java).create().get()
  /**
   * Asserts the request code and returns the intent launched.
   */
  private fun started(a: l3.d_2, c: Int) = shadowOf(a).nextStartedActivityForResult.also { assertEquals(c, it.requestCode) }.intent
  @Test fun PC5() {
    val p = PickerPlugin()
    fun call(ph: Boolean, mu: Boolean) = pc(p, 5, SourceSpec(GALLERY, null), SelectionOptions(mu, ph, 3))
    // With no activity attached, the reply is a "no_activity" error.
    assertEquals("no_activity", code(call(true, false)))
    val a = act()
    fun start(ph: Boolean, mu: Boolean): Intent {
      // Fresh activity state each time, so an earlier pending request can't block the call.
      p.activityState = PickerPlugin.ActivityState(a, PickerDelegate(a))
      call(ph, mu)
      return started(a, 2347)
    }
    start(true, false).run { assertEquals(listOf(ACTION_PICK_IMAGES, null), listOf(action, type)) }
    // With multi-select, the selection limit of 3 becomes EXTRA_PICK_IMAGES_MAX.
    assertEquals(3, start(true, true).getIntExtra(EXTRA_PICK_IMAGES_MAX, 0))
    val g = start(false, true)
    // Without the photo picker, multi-select asks for any type, limited to video and image MIME
    // types, with ALLOW_MULTIPLE.
    assertEquals(listOf("*/*", listOf("video/*", "image/*"), true),
      listOf(g.type, g.getStringArrayExtra(EXTRA_MIME_TYPES)!!.toList(), g.getBooleanExtra(EXTRA_ALLOW_MULTIPLE, false)))
    // State was not refreshed, so the pending request gives "already_active".
    assertEquals("already_active", code(call(false, false)))
  }
  @Test fun PDh6() {
    val p = M3.l_2()
    fun call(t: SourceType, mu: Boolean = false, ph: Boolean = false) =
      pd(p, 6, M3.p_2.k_2(t, SourceCamera.FRONT), M3.p_2.m_2(), M3.p_2.e_2(mu, ph, null))
    assertEquals("no_activity", code(call(GALLERY)))
    val a = act()
    fun fresh() { p.activityState = M3.l_2.a_2(a, M3.k_2(a)) }
    fun intent(ph: Boolean) = fresh().let { call(GALLERY, ph = ph); started(a, 2352) }.run { listOf(action, type) }
    fresh()
    // Multi-select here fails with a RuntimeException error.
    assertEquals("RuntimeException", code(call(GALLERY, mu = true)))
    assertEquals(listOf(ACTION_PICK_IMAGES, "video/*"), intent(true))
    // The photo-picker flag decides between ACTION_PICK_IMAGES and ACTION_GET_CONTENT, both for
    // video.
    assertEquals(listOf(ACTION_GET_CONTENT, "video/*"), intent(false))
    assertEquals("already_active", code(call(GALLERY)))
    shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).requestedPermissions = arrayOf(CAM)
    fresh(); call(CAMERA)
    // Camera is declared but not granted: a launch with code 2355 happens and nothing else.
    started(a, 2355)
    assertNull(shadowOf(a).nextStartedActivityForResult)
    shadowOf(app).grantPermissions(CAM)
    fresh(); call(CAMERA)
    // After the grant, the video-capture intent is launched.
    assertEquals(ACTION_VIDEO_CAPTURE, started(a, 2353).action)
  }
  @Test fun PDa() {
    val d = M3.k_2(act())
    // The path sent to dispatcher kind 0 reaches the pending reply as [["/v"]].
    assertEquals(listOf(listOf("/v")), r { d.m(null, null, M3.r_2(arrayListOf(), it)); PigeonCallbackDispatcher(d, 0).a("/v") })
  }
  @Test fun PC7() {
    assertEquals(listOf("<x>"), pc(StringHostApi { "<$it>" }, 7, "x"))
    // A thrown exception is reported by its class name.
    assertEquals("IllegalStateException", code(pc(StringHostApi { error("no") }, 7, "x")))
  }
  @Test fun PC8_23() {
    val b = reg.instanceManager
    val w = f1_2.a_2(app).also { b.addDartCreatedInstance(it, 1) }
    assertEquals(ok, pc(b, 8, 1L))
    // Kind 8 removes instance 1, destroys its webview and drops the strong reference.
    assertTrue(shadowOf(w).wasDestroyCalled() && b.strongInstances.isEmpty())
    pc(b, 10, object : ClientCertRequest() {
      override fun getKeyTypes() = null; override fun getPrincipals() = null; override fun getHost() = ""
      override fun getPort() = 0; override fun ignore() {}; override fun cancel() { n++ }
      override fun proceed(k: java.security.PrivateKey?, c: Array<java.security.cert.X509Certificate>?) {}
    })
    pc(m_2(reg), 11, 2L)
    assertSame(CookieManager.getInstance(), b.getInstance(2))
    assertEquals(ok, pc(b, 12, WebChromeClient.CustomViewCallback { n++ }))
    pc(v_2(reg), 13, 3L)
    assertSame(reg.assetManager, b.getInstance(3))
    pc(A_2(reg), 15, 4L, "ch")
    assertEquals("ch", (b.getInstance(4) as JavaScriptChannel).channelName)
    assertEquals(ok, pc(b, 17, cert))
    assertEquals(listOf("u"), pc(b, 18, cert.issuedTo))
    pc(b, 19, object : SslErrorHandler() { override fun cancel() { n++ } })
    assertEquals(listOf(b1_2(3, 4)), pc(b, 20, View(app).apply { scrollTo(3, 4) }))
    val c = WebChromeClientProxyApi.WebChromeClientImpl().also { pc(b, 21, it, true) }
    pc(b, 23, object : WebStorage() { override fun deleteAllData() { n++ } })
    pc(V0_2(reg), 0, 5L)
    // n reaches 4 from the cert request cancel, the custom view callback, the SSL handler cancel
    // and deleteAllData.
    assertTrue(c.f && b.getInstance(5) is V0_2.b_2 && n == 4)
  }
  @Test fun PDh14_20() {
    assertEquals(ok, pd(x_2(), 14, GeolocationPermissions.Callback { o, a, r -> if (o == "o" && a && !r) n++ }, "o", true, false))
    // Kind 16 returns the certificate's start date in millis.
    assertEquals(listOf(1000L), pd(x0_2(), 16, cert))
    assertEquals(listOf("o"), pd(w0_2(), 17, cert.issuedTo))
    val v = View(app)
    // 4294967297 is 2^32 + 1; only its low 32 bits are used, so x scrolls to 1.
    pd(B0_2(), 19, v, 4294967297L, 2L)
    assertEquals(listOf(1, 2), listOf(v.scrollX, v.scrollY))
    val c = D0_2.b_2()
    pd(D0_2(), 20, c, true)
    assertEquals(ok, pd(K0_2(reg), 0, 6L))
    assertTrue(reg.instanceManager.getInstance(6) is WebStorage)
    // The geolocation callback fired once with the given origin and flags.
    assertTrue(c.e && n == 1)
  }
  @Test fun PDh8() {
    var got: String? = null
    app.registerReceiver(object : BroadcastReceiver() { override fun onReceive(c: Context, i: Intent) { got = i.action } }, IntentFilter("close action"), Context.RECEIVER_EXPORTED)
    // Kind 8 broadcasts "close action", delivered after the looper idles.
    assertEquals(ok, pd(P3.b_2(app), 8))
    shadowOf(getMainLooper()).idle()
    assertEquals("close action", got)
  }
  @Test fun PDi_PCre() {
    // An error reply and a null reply each log one line naming identifier 7; a success reply logs
    // none.
    assertEquals(listOf(1, 1, 0), listOf(listOf("c", "m", null), null, listOf("ok")).map {
      ShadowLog.clear()
      PigeonCallbackDispatcher(RemoveReferenceCallback(7), 9).i(it)
      ShadowLog.getLogsForTag("PigeonProxyApiRegistrar").count { it.msg.endsWith("identifier: 7") }
    })
    val got = ArrayList<String>()
    val cb = { r: Result<Unit> -> got += r.exceptionOrNull()?.message?.substringAfter("android.")?.substringBefore(".pigeon") ?: "ok" }
    val vs = listOf(listOf("c", "m", "d"), listOf<Any>(), "x")
    // For each kind: a three-item list fails with message "m", an empty list succeeds, and a
    // non-list fails with the API name in its message.
    for (k in listOf(10, 11, 12, 13, 15, 18, 0)) vs.forEach { PigeonCallbackDispatcher(cb, k).i(it) }
    for (k in listOf(9, 14, 16, 22, 0)) vs.forEach { PigeonChannelHandler(cb, k).reply(it) }
    assertEquals(listOf("ClientCertRequest", "CookieManager", "CustomViewCallback", "FlutterAssetManager", "PrivateKey", "SslErrorHandler",
      "WebResourceRequest", "AndroidMessage", "HttpAuthHandler", "SslCertificate", "WebResourceResponse", "WebViewClient").flatMap { listOf("m", "ok", it) }, got)
  }
  @Test fun CD2() {
    val sent = ArrayList<Any?>()
    m.setMessageHandler(ch + "PigeonInternalInstanceManager.removeStrongReference") { x, r -> sent.add(x); r(listOf<Any?>()) }
    val b = reg.instanceManager.apply { addDartCreatedInstance(Any(), 5); strongInstances.remove(5L) }
    // The instance is now held only weakly; GC is forced until the reference is enqueued.
    while (!b.weakInstances[5L]!!.isEnqueued) { System.gc(); Thread.sleep(5) }
    // The release task reposts itself after each run, so it should still be pending after 3 s of
    // idling.
    fun check() = shadowOf(getMainLooper()).idleFor(ofMillis(3000)).let { b.handler.hasCallbacks(b.releaseTask) }
    assertTrue(check())
    // The collected identifier 5 is sent to Dart through removeStrongReference.
    assertEquals(listOf(listOf(5L)), sent)
    b.stopped = true
    // Once stopped, the release task is no longer rescheduled.
    assertFalse(check())
  }
  /**
   * Dispatch 6 leaves the target's a field false.
   */
  @Test fun CD6() = assertFalse(io.flutter.plugin.platform.p_2().also { CallbackDispatchRunnable(it, 6).run() }.a)
  @Test fun MT8() {
    var got: Any? = null
    m.setMessageHandler(ch + "JavaScriptChannel.postMessage") { x, r -> got = x; r(null) }
    val c = JavaScriptChannel("c", JavaScriptChannelApi(reg)).also { MultiTaskRunnable(8, it, "hi").run() }
    // postMessage sends the channel instance and the message text.
    assertEquals(listOf(c, "hi"), got)
  }
}
