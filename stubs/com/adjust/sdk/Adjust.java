// Stand-in for Adjust's attribution SDK: start-up and the push token are only written to the log; nothing is sent.
package com.adjust.sdk;

import android.content.Context;
import android.util.Log;

public class Adjust {
    private static final String TAG = "Adjust";

    private Adjust() {}

    public static void initSdk(AdjustConfig config) {
        Log.d(TAG, "initSdk " + config.environment + " fbAppId=" + config.fbAppId);
    }

    public static void setPushToken(String token, Context context) {
        Log.d(TAG, "setPushToken " + token);
    }
}
