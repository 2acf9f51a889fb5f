// Stand-in for the activity library's minified photo picker request; hands on to requests.MediaRequest.
package e

import contracts.PickMedia
import requests.MediaRequest

class g_2 : MediaRequest() {
    var a: PickMedia.MediaType
        get() = mediaType
        set(value) { mediaType = value }
}
