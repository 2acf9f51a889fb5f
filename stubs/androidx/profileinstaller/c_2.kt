// Stand-in for the profile installer's writer: copies the app's baseline profile and reports the outcome.
package androidx.profileinstaller

import android.content.Context
import android.util.Log
import java.io.File
import java.io.IOException
import java.util.concurrent.Executor

object c_2 {
    fun interface Diagnostics {
        fun onResultReceived(code: Int, data: Any?)
    }

    /** Logs each outcome under "ProfileInstaller". */
    @JvmField
    val a = Diagnostics { code, data -> Log.d("ProfileInstaller", "result $code: $data") }

    /** Codes: 1 written, 2 already written (unless forced), 6 no profile in the assets, 7 I/O error. */
    @JvmStatic
    fun b(context: Context, executor: Executor, diagnostics: Diagnostics, force: Boolean) = executor.execute {
        // Asset bytes are copied unchanged into the code cache, whereas the real installer
        // transcodes them and writes ART's reference profile.
        val out = File(context.codeCacheDir, "baseline.prof")
        val bytes = try {
            context.assets.open("dexopt/baseline.prof").use { it.readBytes() }
        } catch (e: IOException) {
            null
        }
        try {
            when {
                bytes == null -> diagnostics.onResultReceived(6, null)
                !force && out.exists() && out.readBytes().contentEquals(bytes) -> diagnostics.onResultReceived(2, out)
                else -> diagnostics.onResultReceived(1, out.also { it.writeBytes(bytes) })
            }
        } catch (e: IOException) {
            diagnostics.onResultReceived(7, e)
        }
    }
}
