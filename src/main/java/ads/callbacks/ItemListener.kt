package ads.callbacks

/**
 * Listener of OptionsAdapter's download-options list: the download sheet that hosts the list
 * (DownloadBottomSheet); a row tap reaches it through ClickHandler.
 */
interface ItemListener
