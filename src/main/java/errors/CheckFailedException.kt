/*
 * A failed check that is also an IllegalArgumentException, so handlers catching that type catch
 * this one too.
 */
package errors

class CheckFailedException(message: String) : IllegalArgumentException(message)
