/*
 * Posted with a delay by JsValueCallback, it opens the options sheet for the given URL, unless
 * that sheet is already shown; every kind does the same.
 */
package app.browser

internal class DelayedPageLoadRunnable(
    private val owner: BrowserBottomSheet,
    private val viewUrl: String,
    private val kind: Int,
) : Runnable {
  public override fun run() {
    when (kind) {
      0 -> {
        if (!owner.optionsSheetShown)
            owner.setupOptionsSheet(viewUrl, true)
      }
      1 -> {
        if (!owner.optionsSheetShown)
            owner.setupOptionsSheet(viewUrl, true)
      }
      else -> {
        if (!owner.optionsSheetShown)
            owner.setupOptionsSheet(viewUrl, true)
      }
    }
  }
}
