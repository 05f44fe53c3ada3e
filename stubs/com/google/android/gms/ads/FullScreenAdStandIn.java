// Part of the Google Mobile Ads stand-in (not an SDK class): what InterstitialAd and AppOpenAd share. show() shows no
// screen: it posts onAdShowedFullScreenContent and onAdImpression (with a paid event of value 0), then
// onAdDismissedFullScreenContent, to the callback set at that time. An ad shows once; showing it again reports
// onAdFailedToShowFullScreenContent.
package com.google.android.gms.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public abstract class FullScreenAdStandIn {
    private FullScreenContentCallback fullScreenContentCallback;
    private boolean shown;
    private OnPaidEventListener onPaidEventListener;

    public FullScreenContentCallback getFullScreenContentCallback() {
        return fullScreenContentCallback;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        fullScreenContentCallback = callback;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        onPaidEventListener = listener;
    }

    public void show(Activity activity) {
        Handler main = new Handler(Looper.getMainLooper());
        if (shown) {
            main.post(() -> {
                FullScreenContentCallback callback = fullScreenContentCallback;
                if (callback != null) {
                    callback.onAdFailedToShowFullScreenContent(new AdError(
                            FullScreenContentCallback.ERROR_CODE_AD_REUSED, "The ad has already been shown.", MobileAds.ERROR_DOMAIN));
                }
            });
            return;
        }
        shown = true;
        main.post(() -> {
            FullScreenContentCallback callback = fullScreenContentCallback;
            if (callback != null) {
                callback.onAdShowedFullScreenContent();
                callback.onAdImpression();
            }
            if (onPaidEventListener != null) {
                onPaidEventListener.onPaidEvent(new AdValue(AdValue.PRECISION_UNKNOWN, "USD", 0L));
            }
        });
        main.post(() -> {
            FullScreenContentCallback callback = fullScreenContentCallback;
            if (callback != null) callback.onAdDismissedFullScreenContent();
        });
    }
}
