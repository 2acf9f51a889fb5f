// Stand-in for the minified ContextCompat.
package w

import android.content.Context

object a_2 {
    fun checkSelfPermission(context: Context, permission: String) = context.checkSelfPermission(permission)
}
