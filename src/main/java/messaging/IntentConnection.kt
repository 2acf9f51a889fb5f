/*
 * Holds messaging request types: an intent paired with the completion source that reports when the
 * intent has been handled, and a listener that takes an optional request and an optional response.
 */
package messaging

import android.content.Intent
import com.google.android.gms.tasks.TaskCompletionSource

/** Connection that hands intents to the messaging service. */
class IntentConnection {
    /** One intent in flight; result completes when the service is done with it. */
    class Request(@JvmField val intent: Intent, @JvmField val result: TaskCompletionSource<Void?>)
}

/** Listeners for messaging requests. */
interface Listeners {
    /**
     * Either argument may be null, so an implementation has to check both.
     */
    interface Listener { fun handle(request: Request?, response: Response?) }
}

class Request

class Response
