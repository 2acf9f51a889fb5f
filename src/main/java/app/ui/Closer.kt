/*
 * resource is private, so closing goes through the static close.
 */
package app.ui

import java.io.Closeable

/** Owns a resource that close(closer) releases. */
class Closer(private val resource: Closeable) {
    companion object {
        @JvmStatic
        fun close(closer: Closer) = closer.resource.close()
    }
}
