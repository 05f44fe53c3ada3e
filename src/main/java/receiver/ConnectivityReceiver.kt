package receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import ads.common.FacebookUtils
import app.ads.AdManager

/**
 * Registered by MainActivity for CONNECTIVITY_ACTION: each change posts whether the device is online
 * to AdManager.internetAvailable, which restarts the ongoing downloads when it turns true.
 */
class ConnectivityReceiver(private val adManager: AdManager) : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        adManager.internetAvailable.postValue(FacebookUtils.isNetworkAvailable(context))
    }
}
