package app.subscription

import app.binding.SubscriptionBinding
import video.downloader.save.video.social.media.view.fragments.subscription.SubscriptionFragment2

/**
 * Moves the subscription screen's image slider to the next page (after the last, back to the
 * first) and comes back 3000 ms later. onDestroyView removes it from the fragment's mainHandler.
 */
class SliderAutoScroll(
    private val binding: SubscriptionBinding,
    private val fragment: SubscriptionFragment2
) : Runnable {
    override fun run() {
        val count = binding.viewPager.adapter?.itemCount ?: return
        if (count > 0) {
            binding.viewPager.currentItem = (binding.viewPager.currentItem + 1) % count
        }
        fragment.mainHandler.postDelayed(this, 3000)
    }
}
