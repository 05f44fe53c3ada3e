/*
 * Store a nullable Android Size or SizeF in a Bundle under the given key.
 */
package app.bundle

import android.os.Bundle
import android.util.Size
import android.util.SizeF

// ==== bundle.putXxx ====
fun putSizeValue(bundle: Bundle, key: String, value: Size?) = bundle.putSize(key, value)

fun putSizeFValue(bundle: Bundle, key: String, value: SizeF?) = bundle.putSizeF(key, value)
