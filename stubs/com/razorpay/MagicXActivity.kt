// Stand-in for the checkout SDK's MagicX activity: its WebView (a) under a loader view (e) in one layout (b); d holds the cart items.
package com.razorpay

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ProgressBar

class MagicXActivity : Activity() {
    lateinit var a: WebView
    lateinit var b: ViewGroup
    lateinit var e: View
    @JvmField var d: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        d = intent.getStringExtra("items")
        a = WebView(this).apply { settings.javaScriptEnabled = true }
        e = ProgressBar(this)
        b = FrameLayout(this).apply { addView(a); addView(e) }
        setContentView(b)
    }
}
