// Stand-in for the SDK's minified Transaction wrapper: its firestore b.
package q2

import com.google.firebase.firestore.FirebaseFirestore

class O_2(@JvmField val b: FirebaseFirestore)
