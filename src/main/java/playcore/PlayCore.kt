/*
 * Supports calls to the Play Store. PlayLogger writes tagged info logs. ServiceBinder hands out
 * handlers on one shared background thread. BindingTask runs a review request against the binder's
 * service when it is posted.
 */
package playcore

import android.os.Handler
import android.os.HandlerThread
import android.util.Log
import com.android.vending.InAppReviewService
import com.google.android.gms.tasks.TaskCompletionSource
import review.ReviewRequest
import java.util.Locale

class PlayLogger(@JvmField val prefix: String) {
    fun log(message: String, vararg args: Any?) {
        // Nothing is formatted or logged unless INFO is loggable for the PlayCore tag.
        if (Log.isLoggable("PlayCore", Log.INFO)) Log.i("PlayCore", format(prefix, message, *args))
    }

    companion object {
        /**
         * Locale.US keeps numbers the same in every locale; for example, format("ReviewService",
         * "code %d", 5) gives "ReviewService : code 5".
         */
        @JvmStatic fun format(prefix: String, message: String, vararg args: Any?) = "$prefix : " + String.format(Locale.US, message, *args)
    }
}

/** The bound Play Store service; its calls run on one handler thread. */
class ServiceBinder(@JvmField val service: InAppReviewService) {
    /**
     * The thread is created and started on first use, so every handler shares this one looper.
     */
    private val thread by lazy { HandlerThread("PlayCore").apply { start() } }

    /**
     * Each call returns a new Handler, but all of them post to the same thread in order.
     */
    fun getHandler() = Handler(thread.looper)
}

/** Runs a request against the binder's service (on the binder's handler). */
class BindingTask(
    private val binder: ServiceBinder,
    source: TaskCompletionSource<Any?>,
    result: TaskCompletionSource<Any?>,
    private val request: ReviewRequest,
) : Runnable {
    override fun run() = request.run(binder.service)
}
