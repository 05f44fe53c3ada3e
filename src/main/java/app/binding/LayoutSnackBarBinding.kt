package app.binding

// The dashboard's download-complete bar is the databinding package's (the name MainLayoutBinding and DashboardFragment import).
typealias LayoutSnackBarBinding = video.downloader.save.video.social.media.databinding.LayoutSnackBarBinding
