package ads.callbacks

/** The screen whose resolution rows an OptionsAdapter lists (the download sheet). */
interface ItemListener
