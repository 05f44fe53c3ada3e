/*
 * Opens a legal page for a tapped link. Position 0 goes to the privacy policy helper, and any
 * other position starts an ACTION_VIEW intent for the fixed terms address.
 */
package app.subscription

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import ads.common.FacebookUtils

class LinkClickListener(
    private val activity: Activity,
    private val position: Int
) : View.OnClickListener {
    override fun onClick(view: View?) {
        when (position) {
            0 -> FacebookUtils.openPrivacyPolicy(activity)
            else -> {
                // Exceptions from startActivity, such as no app being able to handle the intent,
                // are swallowed.
                try {
                    activity.startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("https://app.example/terms")
                        )
                    )
                } catch (e: Exception) {
                }
            }
        }
    }
}
