/*
 * Waits one second without blocking the thread, then starts the billing connection again.
 */
package app.billing

import kotlinx.coroutines.delay

suspend fun BillingManager.delayedRefresh() {
    delay(1000L)
    startBillingConnection()
}
