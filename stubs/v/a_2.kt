// Stand-in for the minified ActivityCompat.
package v

import android.app.Activity

object a_2 {
    fun a(activity: Activity, permissions: Array<String>, requestCode: Int) = activity.requestPermissions(permissions, requestCode)
}
