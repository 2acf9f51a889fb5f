/*
 * Requests in-app reviews. A client names the calling app and may hold a binder. A request calls
 * the review service with that name, completing one source on success and another on a runtime
 * failure.
 */
package review

import android.os.Bundle
import com.android.vending.InAppReviewService
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.Status
import com.google.android.gms.tasks.TaskCompletionSource
import playcore.PlayLogger
import playcore.ServiceBinder

/** In-app review client of one app (callerName: its package); binder is null without the Play Store. */
class ReviewClient(@JvmField val callerName: String, @JvmField val binder: ServiceBinder?) {
    /**
     * Every log line from review clients starts with "ReviewService : ".
     */
    companion object { @JvmField val logger = PlayLogger("ReviewService") }
}

/**
 * Carries a Status as an ApiException.
 */
class ReviewFailure(status: Status) : ApiException(status)

/** Asks the review service for this client's review; its answer completes result, a failure source. */
class ReviewRequest(
    private val client: ReviewClient,
    private val source: TaskCompletionSource<Any?>,
    private val result: TaskCompletionSource<Any?>,
) {
    fun run(service: InAppReviewService) {
        try {
            // Sends an empty Bundle as the options. setResult throws if result is already
            // complete, and that exception is caught below.
            result.setResult(service.requestInAppReview(client.callerName, Bundle()))
        } catch (e: RuntimeException) {
            // trySetException does nothing if source is already complete. Throwables that aren't
            // RuntimeExceptions propagate to the caller.
            source.trySetException(e)
        }
    }
}
