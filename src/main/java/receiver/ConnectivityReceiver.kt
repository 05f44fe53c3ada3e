package receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import app.ads.AdManager

/**
 * Registered by MainActivity for CONNECTIVITY_ACTION: each change posts whether the device is online
 * to AdManager.internetAvailable, which restarts the ongoing downloads when it turns true.
 */
class ConnectivityReceiver(private val adManager: AdManager) : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val connectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        val capabilities = connectivityManager?.getNetworkCapabilities(connectivityManager.activeNetwork)
        val online = capabilities?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true
        adManager.internetAvailable.postValue(online)
    }
}
