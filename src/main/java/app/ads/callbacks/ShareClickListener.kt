package app.ads.callbacks

import android.app.Activity
import android.view.View
import ads.common.FacebookUtils

/** Menu tab, privacy policy row: opens the privacy policy page. */
class ShareClickListener : View.OnClickListener {
    override fun onClick(v: View) {
        FacebookUtils.openPrivacyPolicy(v.context as Activity)
    }
}
