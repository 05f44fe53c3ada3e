// Stand-in for Google Mobile Ads' LoadAdError: the AdError a failed load reports (see MobileAds.loadsFail).
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    public LoadAdError(int code, String message, String domain) {
        super(code, message, domain);
    }
}
