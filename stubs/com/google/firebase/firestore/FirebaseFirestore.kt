// Stand-in for the SDK's FirebaseFirestore: k is the app's ClientProvider.
package com.google.firebase.firestore

import app.firestore.api.ClientProvider

class FirebaseFirestore(@JvmField val k: ClientProvider)
