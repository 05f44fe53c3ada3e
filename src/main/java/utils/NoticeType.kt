package utils

/** Notices the browser sheet shows about a page's video. */
enum class NoticeType {
    /** The video is a DASH stream (.mpd), which the app does not download. */
    DASH_STREAM
}
