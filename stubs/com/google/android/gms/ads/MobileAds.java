// Stand-in for Google Mobile Ads' MobileAds: initialize() reports completion on the main looper. No SDK, no network.
// Test switch: set MobileAds.loadsFail = true to make every ad load (banner, native, interstitial, app open) fail
// with a no-fill LoadAdError; by default loads succeed with a plain ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {
    public static final String ERROR_DOMAIN = "com.google.android.gms.ads";

    public static volatile boolean loadsFail = false;

    private MobileAds() {}

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onInitializationComplete(new InitializationStatus() {}));
    }
}
