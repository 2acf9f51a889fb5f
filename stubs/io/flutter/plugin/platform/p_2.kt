// Stand-in for Flutter's minified platform view holder; e(shown) records whether it is shown.
package io.flutter.plugin.platform

open class p_2 {
    @JvmField var a = true

    fun e(shown: Boolean) {
        a = shown
    }
}
