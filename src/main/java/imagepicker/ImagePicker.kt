/*
 * Runs image picker calls. The plugin holds the attached activity and its delegate, the delegate
 * admits one call at a time, and ListResult answers in the pigeon reply shape. A call first goes
 * through setPendingCall; when that returns false, the caller is answered with
 * finishWithAlreadyActive. PickerMessages holds the request types and an error that ErrorWrapper
 * turns into [code, message, details], and PickerLimits chooses the item cap.
 */
package imagepicker

import android.app.Activity
import android.provider.MediaStore
import app.messaging.MessageChannel
import errors.ErrorWrapper

/** The image picker plugin; [activityState] is set while an activity is attached. */
open class PickerPlugin {
    @JvmField var activityState: ActivityState? = null

    open class ActivityState(@JvmField val activity: Activity?, @JvmField val delegate: PickerDelegate?)
}

/** Starts pickers from [activity]; one call may be pending at a time. */
open class PickerDelegate(@JvmField val activity: Activity) {
    /**
     * Holds the call that is waiting for a result; a non-null value means a picker is already
     * running.
     */
    @JvmField var pending: ListResult? = null

    /** Takes [result] as the pending call; false when one is pending already. */
    fun setPendingCall(imageOptions: Any?, videoOptions: Any?, result: ListResult): Boolean {
        // A second call while one is pending is refused without replacing the first, so the first
        // call still gets its answer.
        if (pending != null) return false
        pending = result
        return true
    }

    companion object {
        /**
         * Replies ["already_active", "Image picker is already active", null], since PickerError
         * carries no details.
         */
        @JvmStatic
        fun finishWithAlreadyActive(result: ListResult) =
            result.error(PickerMessages.PickerError("already_active", "Image picker is already active"))
    }
}

/** Answers a picker call with [list] holding the value, or with the wrapped error. */
open class ListResult(private val list: ArrayList<Any?>, private val reply: MessageChannel.Reply<Any?>) {
    fun success(value: Any?) {
        // Inserting at index 0 gives [value] when the list starts empty.
        list.add(0, value)
        reply.reply(list)
    }

    /**
     * Errors go through ErrorWrapper.wrap, so a Failure keeps its own code and details and any
     * other throwable is reported by its class name with its stack trace.
     */
    fun error(t: Throwable) = reply.reply(ErrorWrapper.wrap(t))
}

class PickerMessages {
    enum class SourceType { CAMERA, GALLERY }

    enum class SourceCamera { REAR, FRONT }

    open class SourceSpec(@JvmField val type: SourceType, @JvmField val camera: SourceCamera?)

    /**
     * A null limit leaves the cap to the photo picker; see PickerLimits.
     */
    open class SelectionOptions(@JvmField val allowMultiple: Boolean, @JvmField val usePhotoPicker: Boolean, @JvmField val limit: Long?)

    /**
     * Details are always null, so every wrapped PickerError list ends in null.
     */
    open class PickerError(code: String, message: String) : ErrorWrapper.Failure(code, message, null)
}

object PickerLimits {
    /** The caller's limit, else the most the photo picker allows. */
    @JvmStatic
    fun limitFor(options: PickerMessages.SelectionOptions): Int = options.limit?.toInt() ?: MediaStore.getPickImagesMaxLimit()
}
