/*
 * Groups unrelated static helpers for string building, starting coroutines and checking
 * conditions; the mutable razorpay field is read by none of them.
 */
package app.coroutines

import coroutines.Messages
import errors.CheckFailedException

import com.razorpay.I_2

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.internal.resumeCancellableWith

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.createCoroutineUnintercepted
import kotlin.coroutines.intrinsics.intercepted
import kotlin.coroutines.resumeWithException

object CoroutineHelpers {

    @JvmStatic
    fun appendValue(
        builder: StringBuilder,
        value: Any?,
        transform: ((Any?) -> CharSequence?)?
    ) {
        // A transform always wins; otherwise appendValue(sb, 42, null) appends "42" and a null
        // value appends "null".
        when {
            transform != null -> builder.append(transform(value))
            value == null || value is CharSequence -> builder.append(value)
            value is Char -> builder.append(value)
            else -> builder.append(value.toString())
        }
    }

    @OptIn(InternalCoroutinesApi::class)
    @JvmStatic
    fun <R, T> runCoroutine(
        block: suspend R.() -> T,
        receiver: R,
        completion: Continuation<T>
    ) {

        try {

            val coroutine = block.createCoroutineUnintercepted(receiver, completion)

            // The coroutine is created without a dispatcher, then wrapped with the interceptor
            // from completion's context and started by resuming it with Unit.
            coroutine.intercepted().resumeCancellableWith(Result.success(Unit))

        } catch (e: Throwable) {

            // forward failure to completion
            completion.resumeWithException(e)
            // A failure while starting goes both to completion and to the caller.
            throw e
        }
    }

    @JvmStatic
    fun checkRequirement(
        value: Any?,
        message: String,
        condition: Boolean
    ) {
        if (!condition) {
            // value is used only to build the message; nothing happens when condition is true.
            throw CheckFailedException(Messages.format(message, value))
        }
    }

    @JvmField
    var razorpay: I_2? = null

    @JvmStatic
    suspend fun <T> withTimeout(timeMillis: Long, block: suspend CoroutineScope.() -> T): T = kotlinx.coroutines.withTimeout(timeMillis, block)
}
