package downloads

// The names the download classes import these models under.
typealias DownloadListItem = video.downloader.save.video.social.media.models.DownloadListItem
typealias ImageDetail = app.brasatro.model.ImageDetail
