/*
 * Maps review error codes to a message and to a docs anchor. Both maps use the same code as key,
 * so looking it up in each gives a matching pair.
 */
package reviewerrors

/** Review error codes: their messages and their anchors in the ReviewErrorCode docs. */
object ReviewErrors {
    @JvmField val messages = hashMapOf(-1 to "The Play Store app is either not installed or not the official version.")
    @JvmField val docAnchors = hashMapOf(-1 to "PLAY_STORE_NOT_FOUND")
}
