package app.bundle

import android.os.Bundle
import android.os.IBinder

// ==== bundle.putXxx ====
fun putBinderValue(bundle: Bundle, key: String, value: IBinder?) = bundle.putBinder(key, value)
