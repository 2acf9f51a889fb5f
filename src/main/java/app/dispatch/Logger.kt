/*
 * Formats msg with String.format before logging, so a literal % must be written as %%.
 */
package app.dispatch

import android.util.Log

object Logger {
    fun debug(tag: String, msg: String, vararg args: Any?) { Log.d(tag, msg.format(*args)) }
    fun warn(tag: String, msg: String, vararg args: Any?) { Log.w(tag, msg.format(*args)) }
}
