// Stand-in for Google's User Messaging Platform (UMP) entry point. The consent state lives in the app's
// SharedPreferences (so it starts unset in a fresh install): no form is drawn; "showing" the form records
// consent and reports dismissal with no error on the main looper.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UserMessagingPlatform {
    private UserMessagingPlatform() {}

    public static ConsentInformation getConsentInformation(Context context) {
        return new ConsentInformation(context);
    }

    public static void loadAndShowConsentFormIfRequired(Activity activity,
                                                        ConsentForm.OnConsentFormDismissedListener listener) {
        ConsentInformation info = getConsentInformation(activity);
        new Handler(Looper.getMainLooper()).post(() -> {
            info.obtainConsent();
            listener.onConsentFormDismissed(null);
        });
    }
}
