// Stand-in for the minified pigeon error wrapper; hands on to errors.ErrorWrapper.
package q2

import errors.ErrorWrapper

object A_2 {
    fun n(t: Throwable) = ErrorWrapper.wrap(t)
}
