// Stand-in for the SDK's minified MutableDocument, on the project's Document: key a, found c(), missing i().
package w2

import model.Document

class n_2(key: String, data: Map<String, Any?>?) : Document(key, data) {
    @JvmField val a = key
    fun c() = data != null
    fun i() = data == null
}
