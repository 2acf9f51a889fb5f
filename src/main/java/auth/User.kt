/*
 * A user identified only by uid; persistence uses it to scope per-user objects.
 */
package auth

class User(@JvmField val uid: String)
