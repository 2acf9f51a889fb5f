/*
 * One-shot future: a writer swaps value away from null with atomicHelper's compare-and-set, then
 * calls complete to open the latch that get() blocks on. A null result is stored as NULL_VALUE
 * because null in value means nothing has been set yet, and a Failure wraps an error.
 */
package app.concurrent

import java.util.concurrent.CountDownLatch
import java.util.concurrent.ExecutionException
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater

/** A future set once through atomicHelper, then released by complete(). */
class ResolvableFuture {
    @Volatile @JvmField var value: Any? = null
    private val done = CountDownLatch(1)

    /** Waits for completion; NULL_VALUE reads as null and a Failure is thrown. */
    fun get(): Any? {
        done.await()
        val v = value
        if (v is Failure) throw ExecutionException(v.error)
        return if (v === NULL_VALUE) null else v
    }

    class Failure(val error: Throwable)

    class AtomicHelper {
        private val updater = AtomicReferenceFieldUpdater.newUpdater(ResolvableFuture::class.java, Any::class.java, "value")
        fun compareAndSetValue(future: ResolvableFuture, expect: Any?, update: Any?) = updater.compareAndSet(future, expect, update)
    }

    companion object {
        @JvmField val NULL_VALUE = Any()
        @JvmField val atomicHelper = AtomicHelper()

        @JvmStatic
        fun complete(future: ResolvableFuture) = future.done.countDown()
    }
}
