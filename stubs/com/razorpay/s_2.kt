// Stand-in for the checkout SDK's minified utilities: URL building and ending the MagicX web session.
package com.razorpay

import android.net.Uri
import android.webkit.CookieManager

object s_2 {
    @JvmStatic fun b(url: String, query: Map<String, String>?): String =
        Uri.parse(url).buildUpon().apply { query?.forEach { (k, v) -> appendQueryParameter(k, v) } }.build().toString()

    /** Ends the MagicX web session: its cookies are dropped. */
    @JvmStatic fun d() = CookieManager.getInstance().removeAllCookies(null)
}
