package ads.common

import com.bumptech.glide.d_2
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.OnPaidEventListener

class PaidEventListener(
    val status: Int,
    val classNameValue: Any,
    val adType: String,
    val admobId: String,
    val placement: String,
): OnPaidEventListener{
    /**
     * Each paid event is forwarded together with the ad details fixed at construction.
     */
    override fun onPaidEvent(adValue: AdValue) {
        d_2.E(classNameValue, adType, admobId, placement, adValue)
    }
}
