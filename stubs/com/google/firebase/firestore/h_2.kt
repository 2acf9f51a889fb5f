// Stand-in for the SDK's minified Query: core query a of firestore b.
package com.google.firebase.firestore

class h_2(@JvmField val a: t2.A_2, @JvmField val b: FirebaseFirestore)
