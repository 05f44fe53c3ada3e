/*
 * Forwards each paid-event value an ad reports to FacebookUtils.logAdRevenue, together with the
 * class value, ad type, unit id and placement fixed at construction.
 */
package ads.common

import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.OnPaidEventListener

class PaidEventListener(
    val status: Int,
    val classNameValue: Any,
    val adType: String,
    val admobId: String,
    val placement: String,
): OnPaidEventListener{
    override fun onPaidEvent(adValue: AdValue) {
        FacebookUtils.logAdRevenue(classNameValue, adType, admobId, placement, adValue)
    }
}
