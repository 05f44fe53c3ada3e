package ads.common

import android.util.Log
import app.functional.ResultCallback
import com.google.android.ump.ConsentForm
import com.google.android.ump.ConsentInformation

internal class GdprConsentListener(
    private val consentInformation: ConsentInformation,
    private val callBack: ResultCallback
) : ConsentForm.OnConsentFormDismissedListener {
    override fun a() {
        Log.e(
            "showGDPRScreen",
            "showGDPRScreen: loadAndShowConsentFormIfRequired ${consentInformation.canRequestAds()}"
        )
        // callBack always receives true, whatever canRequestAds() returned; that value is only
        // logged.
        callBack.invoke(true)
    }
}
