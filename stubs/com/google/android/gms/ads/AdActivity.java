// Stand-in for Google Mobile Ads' AdActivity, the activity full-screen ads run in. The stand-in shows no
// screen, so it is never started; the app only tests activities against this type.
package com.google.android.gms.ads;

import android.app.Activity;

public class AdActivity extends Activity {}
