package app.keys

// The name LocaleActivity reaches the locale library's helper under.
typealias LocaleUtils = com.zeugmasolutions.localehelper.LocaleHelper
