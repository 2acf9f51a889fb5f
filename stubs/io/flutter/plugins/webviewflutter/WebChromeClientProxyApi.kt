// Stand-in for webview_flutter's WebChromeClient proxy API.
package io.flutter.plugins.webviewflutter

import android.webkit.WebChromeClient

class WebChromeClientProxyApi {
    class WebChromeClientImpl : WebChromeClient() {
        @JvmField var f = false
    }
}
