/*
 * Shows loading on the sheet, then requests BrowserBottomSheet.currentUrl through an
 * ActionCallback of kind 11.
 */
package app.browser

import app.actions.ActionCallback
import app.util.GeneralUtils
import kotlinx.coroutines.CoroutineScope

suspend fun loadPageCoroutine(coroutineScope: CoroutineScope, bottomNavActivity: BrowserBottomSheet) {
    bottomNavActivity.showLoading()
    val url = BrowserBottomSheet.currentUrl
    GeneralUtils.requestPage(url, ActionCallback(11, bottomNavActivity, coroutineScope))
}
