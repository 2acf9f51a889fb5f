// Stand-in for the SDK's minified DocumentSnapshot: firestore a, key b, document c (null: missing), from-cache d, pending-writes e.
package com.google.firebase.firestore

import model.Document

class d_2(@JvmField val a: FirebaseFirestore, @JvmField val b: String, @JvmField val c: Document?, @JvmField val d: Boolean, @JvmField val e: Boolean)
