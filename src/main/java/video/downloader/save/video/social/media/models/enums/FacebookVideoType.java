/*
 * Kinds of Facebook video, with NOT_SPECIFIED first; @Keep keeps names intact under shrinking.
 */
package video.downloader.save.video.social.media.models.enums;

import androidx.annotation.Keep;

@Keep
public enum FacebookVideoType {
    NOT_SPECIFIED,

    Reel,

    Reel_Requires_Login,

    Group,

    Public,

    Private,

    Videos_In_Batch;
}
