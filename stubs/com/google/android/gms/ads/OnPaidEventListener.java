// Stand-in for Google Mobile Ads' OnPaidEventListener. The stand-in ads earn nothing: a banner, interstitial or
// app-open ad reports one paid event of value 0 with each impression.
package com.google.android.gms.ads;

public interface OnPaidEventListener {
    void onPaidEvent(AdValue adValue);
}
