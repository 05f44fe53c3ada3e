// Stand-in for Pangle's full-screen video ad activity (reached through ad mediation): an empty Activity, only
// so the app can tell it apart from its own screens. Nothing starts it here.
package com.bytedance.sdk.openadsdk.activity;

import android.app.Activity;

public class TTFullScreenExpressVideoActivity extends Activity {
}
