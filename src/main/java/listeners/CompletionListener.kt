/*
 * Chains the end of a transaction. When the update function's task completes, the buffered writes
 * are committed, and the runner's result is completed either with the function's value or with the
 * first failure.
 */
package listeners

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import core.Transaction
import core.TransactionRunner

/** Kind 3: the update function finished; commit the transaction, then complete the runner. */
class CompletionListener(val kind: Int, val runner: TransactionRunner, val transaction: Transaction) : OnCompleteListener<Any?> {
    override fun onComplete(task: Task<Any?>) {
        // A failed update function fails the result with its own exception and skips the commit,
        // so no writes are sent.
        if (!task.isSuccessful) {
            runner.result.setException(task.exception!!)
            return
        }
        // The commit listener runs on the runner's queue executor. On success, the result gets the
        // update function's value (task.result) rather than the commit's Void.
        transaction.commit().addOnCompleteListener(runner.queue.executor) {
            if (it.isSuccessful) runner.result.setResult(task.result) else runner.result.setException(it.exception!!)
        }
    }
}
