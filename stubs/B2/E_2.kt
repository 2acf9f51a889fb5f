// Stand-in for the minified pigeon success wrapper; hands on to app.pigeon.ResultWrapper.
package B2

import app.pigeon.ResultWrapper

object E_2 {
    fun l(result: Any?) = ResultWrapper.wrap(result)
}
