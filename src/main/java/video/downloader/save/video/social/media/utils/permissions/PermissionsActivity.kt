package video.downloader.save.video.social.media.utils.permissions

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle

/**
 * A window-less activity that asks for runtime permissions and reports whether all were granted.
 * AppOpenManager recognises it so no app-open ad is shown over or right after the request.
 */
class PermissionsActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val permissions = intent.getStringArrayExtra(EXTRA_PERMISSIONS)
        if (permissions.isNullOrEmpty()) {
            deliver(false)
        } else if (savedInstanceState == null) {
            requestPermissions(permissions, REQUEST_CODE)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == REQUEST_CODE) {
            deliver(grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED })
        }
    }

    private fun deliver(granted: Boolean) {
        val callback = pendingCallback
        pendingCallback = null
        finish()
        callback?.invoke(granted)
    }

    companion object {
        private const val EXTRA_PERMISSIONS = "permissions"
        private const val REQUEST_CODE = 1001

        private var pendingCallback: ((Boolean) -> Unit)? = null

        /** Starts the request; [onResult] gets true when every permission is granted. */
        fun request(activity: Activity, permissions: Array<String>, onResult: (Boolean) -> Unit) {
            pendingCallback = onResult
            activity.startActivity(
                Intent(activity, PermissionsActivity::class.java).putExtra(EXTRA_PERMISSIONS, permissions)
            )
        }
    }
}
