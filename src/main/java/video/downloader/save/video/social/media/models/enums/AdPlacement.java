/*
 * Lists ad placement identifiers, with NOT_SPECIFIED first; @Keep stops code shrinking from
 * removing or renaming the constants.
 */
package video.downloader.save.video.social.media.models.enums;

import androidx.annotation.Keep;

@Keep
public enum AdPlacement {

    NOT_SPECIFIED,

    Splash_Int,

    Home_Native,

    Download_Screen_Native,

    Download_Complete_Int,

    Video_Backpress_Int,

    Open_App_Ad,

    Exit_Int,

    LanguageInt;
}
