// Stand-in for the activity library's minified photo picker contract; hands on to contracts.PickMedia.
package f

import android.app.Activity
import contracts.PickMedia
import requests.MediaRequest

class c_2 : PickMedia() {
    fun a(activity: Activity, request: MediaRequest) = createIntent(activity, request)

    object e_2 {
        @JvmField val a = PickMedia.VideoOnly
    }
}
