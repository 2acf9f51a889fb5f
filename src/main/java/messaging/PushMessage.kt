package messaging

import android.os.Bundle

/** A received message: its intent extras. */
class PushMessage(@JvmField val bundle: Bundle)
