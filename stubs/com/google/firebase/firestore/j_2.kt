// Stand-in for the SDK's minified QuerySnapshot: query a, its view b, firestore c.
package com.google.firebase.firestore

import querycore.QueryView

class j_2(@JvmField val a: h_2, @JvmField val b: QueryView, @JvmField val c: FirebaseFirestore)
