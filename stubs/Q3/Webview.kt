// Stand-ins for webview_flutter's minified proxy API classes; the registrar, its instance manager
// and the JavaScript channel they use are app.webview's.
package Q3

import android.content.Context
import android.webkit.WebView
import android.webkit.WebViewClient
import app.webview.ProxyApiRegistrar
import errors.ErrorWrapper

/** An error Dart answered with. */
class a_2(code: String, message: String, details: String?) : ErrorWrapper.Failure(code, message, details)

class A_2(@JvmField val a: ProxyApiRegistrar) : app.webview.JavaScriptChannelApi(a)

open class I_2(@JvmField val a: ProxyApiRegistrar)

class m_2(a: ProxyApiRegistrar) : I_2(a)

open class L_2(@JvmField val a: ProxyApiRegistrar)

class v_2(a: ProxyApiRegistrar) : L_2(a)

open class g0_2(@JvmField val a: ProxyApiRegistrar)

class K0_2(a: ProxyApiRegistrar) : g0_2(a)

class V0_2(@JvmField val a: ProxyApiRegistrar) {
    class a_2(api: V0_2) : WebViewClient()

    class b_2(api: V0_2) : WebViewClient()
}

data class b1_2(val a: Long, val b: Long)

class f1_2 {
    class a_2(context: Context) : WebView(context)
}

class x_2

class x0_2

class w0_2

class B0_2

class D0_2 {
    class b_2 {
        @JvmField var e = false
    }
}
