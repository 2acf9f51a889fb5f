/*
 * A photo picker request whose media type defaults to both images and videos and can be replaced.
 */
package requests

import contracts.PickMedia

open class MediaRequest {
    @JvmField var mediaType: PickMedia.MediaType = PickMedia.ImagesAndVideos
}
