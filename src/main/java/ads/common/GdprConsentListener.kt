/*
 * Runs when the UMP consent form is dismissed: it logs whether ads may now be requested, then
 * calls the callback with true whether or not a FormError was reported.
 */
package ads.common

import android.util.Log
import app.functional.ResultCallback
import com.google.android.ump.ConsentForm
import com.google.android.ump.ConsentInformation
import com.google.android.ump.FormError

internal class GdprConsentListener(
    private val consentInformation: ConsentInformation,
    private val callBack: ResultCallback
) : ConsentForm.OnConsentFormDismissedListener {
    override fun onConsentFormDismissed(formError: FormError?) {
        Log.e(
            "showGDPRScreen",
            "showGDPRScreen: loadAndShowConsentFormIfRequired ${consentInformation.canRequestAds()}"
        )
        callBack.invoke(true)
    }
}
