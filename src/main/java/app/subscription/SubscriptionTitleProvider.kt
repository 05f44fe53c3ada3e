/*
 * Supplies a subscription title from the fragment's string resources: mode 0 gives the monthly
 * string and any other mode the yearly one, with invoke returning it typed as Any.
 */
package app.subscription

import video.downloader.save.video.social.media.R
import video.downloader.save.video.social.media.view.fragments.subscription.SubscriptionFragment2

class SubscriptionTitleProvider(
    private val fragment: SubscriptionFragment2,
    private val mode: Int
) : () -> Any {
    override fun invoke(): Any {
        return getTitle()
    }

    fun getTitle(): String {
        return when (mode) {
            0 -> fragment.getString(R.string.MONTH_SUBSCRIPTION)
            else -> fragment.getString(R.string.YEARLY_SUBSCRIPTION)
        }
    }
}
