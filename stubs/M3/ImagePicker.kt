// Stand-ins for the image picker plugin's minified classes; they hand on to imagepicker.*.
package M3

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.provider.MediaStore
import imagepicker.ListResult
import imagepicker.PickerDelegate
import imagepicker.PickerMessages
import imagepicker.PickerPlugin

class l_2 : PickerPlugin() {
    val b get() = activityState as a_2?

    class a_2(activity: Activity?, delegate: k_2?) : ActivityState(activity, delegate) {
        val b get() = activity
        val c get() = delegate as k_2?
    }
}

class k_2(activity: Activity) : PickerDelegate(activity) {
    enum class a_2 { REAR, FRONT }

    fun interface c_2 {
        fun a(path: String?)
    }

    /** Permission helper working on the activity [b]. */
    class e_2(@JvmField val b: Activity)

    @JvmField var n = a_2.REAR
    @JvmField val e = e_2(activity)
    val b get() = activity

    fun m(imageOptions: Any?, videoOptions: Any?, result: r_2) = setPendingCall(imageOptions, videoOptions, result)

    /** True when the app declares the camera permission, which must then be granted first. */
    fun l(): Boolean =
        activity.packageManager.getPackageInfo(activity.packageName, PackageManager.GET_PERMISSIONS)
            .requestedPermissions?.contains(Manifest.permission.CAMERA) == true

    /** Records a video with the chosen camera. */
    fun k() {
        val intent = Intent(MediaStore.ACTION_VIDEO_CAPTURE)
        if (n == a_2.FRONT) intent.putExtra("android.intent.extras.CAMERA_FACING", 1)
        activity.startActivityForResult(intent, 2353)
    }

    /** Finishes the pending call with the picked [path]. */
    fun f(path: String?) {
        pending?.success(listOfNotNull(path))
        pending = null
    }

    companion object {
        fun c(result: ListResult) = finishWithAlreadyActive(result)
    }
}

class r_2(result: ArrayList<Any?>, reply: y3.a_2<Any?>) : ListResult(result, reply) {
    fun b(t: Throwable) = error(t)
}

class p_2 {
    class k_2(type: PickerMessages.SourceType, camera: PickerMessages.SourceCamera?) : PickerMessages.SourceSpec(type, camera) {
        val a get() = type
        val b get() = camera
    }

    class m_2

    class e_2(allowMultiple: Boolean, usePhotoPicker: Boolean, limit: Long?) :
        PickerMessages.SelectionOptions(allowMultiple, usePhotoPicker, limit) {
        val a get() = allowMultiple
        val b get() = usePhotoPicker
    }

    class d_2(code: String, message: String) : PickerMessages.PickerError(code, message)
}
