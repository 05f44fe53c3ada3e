/*
 * Records a rename: the old and new paths are required, the old and new names may be null, and all
 * fields are mutable.
 */
package video.downloader.save.video.social.media.models.entities

import androidx.annotation.Keep

@Keep
class RenamedVideoDetail(oldName: String?, oldPath : String,newName: String?, newPath:String) {
    var oldPath: String = oldPath
    var newPath: String = newPath
    var oldName: String? = oldName
    var newName: String? = newName
}
