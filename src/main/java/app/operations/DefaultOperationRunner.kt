/*
 * Runs operations synchronously, so their exceptions reach the caller of execute.
 */
package app.operations

/** Runs each operation on the calling thread. */
class DefaultOperationRunner : OperationRunner {
    override fun execute(operation: OperationRunner.Operation) = operation.run()
}
