/*
 * Builds intents for the system photo picker. The base class sets the pick action, and it sets the
 * intent type only when the request names a MIME type. The subclass reuses that intent and adds a
 * cap on how many items can be picked.
 */
package contracts

import android.app.Activity
import android.content.Intent
import android.provider.MediaStore
import requests.MediaRequest

/** Builds the photo picker's intent for the request's media type. */
open class PickMedia {
    open fun createIntent(activity: Activity, request: MediaRequest): Intent {
        val intent = Intent(MediaStore.ACTION_PICK_IMAGES)
        request.mediaType.mime?.let { intent.type = it }
        return intent
    }

    /** A media type; [mime] null lets the picker show images and videos. */
    class MediaType(@JvmField val mime: String?)

    companion object {
        @JvmField val ImagesAndVideos = MediaType(null)
        @JvmField val VideoOnly = MediaType("video/*")
    }
}

/** The photo picker for up to [limit] items. */
class PickMultipleMedia(private val limit: Int) : PickMedia() {
    /**
     * putExtra returns the same intent, so the result is the base intent with
     * EXTRA_PICK_IMAGES_MAX set to limit, for example 5.
     */
    override fun createIntent(activity: Activity, request: MediaRequest): Intent =
        super.createIntent(activity, request).putExtra(MediaStore.EXTRA_PICK_IMAGES_MAX, limit)
}
