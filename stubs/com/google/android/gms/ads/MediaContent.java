// Stand-in for Google Mobile Ads' MediaContent. The stand-in native ad has no media, so none is ever made.
package com.google.android.gms.ads;

public interface MediaContent {}
