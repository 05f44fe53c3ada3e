// Stand-in for UMP's ConsentInformation: the consent-info update always succeeds (on the main looper); ads may
// be requested once consent was obtained through UserMessagingPlatform.loadAndShowConsentFormIfRequired.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

/**
 * canRequestAds reads one stored flag that only obtainConsent sets, where UMP derives it from the
 * consent status; requestConsentInfoUpdate here ignores its parameters.
 */
public class ConsentInformation {
    private static final String PREFS = "ump_consent";
    private static final String KEY_OBTAINED = "consent_obtained";

    private final SharedPreferences prefs;

    ConsentInformation(Context context) {
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public boolean canRequestAds() {
        return prefs.getBoolean(KEY_OBTAINED, false);
    }

    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                                         OnConsentInfoUpdateSuccessListener onSuccess,
                                         OnConsentInfoUpdateFailureListener onFailure) {
        new Handler(Looper.getMainLooper()).post(onSuccess::onConsentInfoUpdateSuccess);
    }

    void obtainConsent() {
        prefs.edit().putBoolean(KEY_OBTAINED, true).apply();
    }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError formError);
    }
}
