/*
 * A strategy for running operations; Operation is usable as a lambda.
 */
package app.operations

interface OperationRunner {
    fun execute(operation: Operation)

    fun interface Operation {
        fun run()
    }
}
