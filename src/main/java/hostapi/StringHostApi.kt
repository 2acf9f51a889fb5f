/*
 * A one-method host API handler that takes one optional string and returns any reply value, so a
 * lambda can implement it.
 */
package hostapi

/** Host API answering a call that takes one string. */
fun interface StringHostApi {
    fun handle(arg: String?): Any?
}
