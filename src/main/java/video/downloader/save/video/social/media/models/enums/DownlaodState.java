/*
 * Four download states; @Keep keeps the constant names intact under code shrinking.
 */
package video.downloader.save.video.social.media.models.enums;

import androidx.annotation.Keep;

@Keep
public enum DownlaodState {
    IN_PROGRESS,
    PAUSED,
    DONE,
    NONE
}
