// Stand-in for the Flutter engine and its JNI bridge (host side).
package io.flutter.embedding.engine

import android.graphics.Typeface

class FlutterEngine(@JvmField val jni: FlutterJNI)

class FlutterJNI {
    /** The font the engine's default font manager resolves; set once prefetched. */
    @JvmField var defaultFont: Typeface? = null

    fun prefetchDefaultFontManager() {
        defaultFont = Typeface.DEFAULT
    }
}
