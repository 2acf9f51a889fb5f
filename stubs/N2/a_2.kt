// Stand-in for the SDK's minified FirebaseException.
package N2

open class a_2(message: String) : Exception(message)
