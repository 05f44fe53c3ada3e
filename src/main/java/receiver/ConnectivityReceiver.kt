package receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import ads.common.FacebookUtils
import app.ads.AdManager

/**
 * Registered by MainActivity for CONNECTIVITY_ACTION: publishes whether the network is up, which
 * MainActivity observes to restart the ongoing downloads.
 */
class ConnectivityReceiver(private val adManager: AdManager) : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        adManager.internetAvailable.postValue(FacebookUtils.isNetworkAvailable(context))
    }
}
