package adcallbacks

import ads.common.FacebookUtils

/**
 * Hands a native-banner result on to callback. kind tells where it came from: 4 a cached ad shown
 * again, 5 a newly loaded one.
 */
class NativeAdResultCallback(
    private val kind: Int,
    private val callback: (Any?) -> Any?
) : (Any?) -> Unit {
    override fun invoke(result: Any?) {
        if (kind == 4) {
            FacebookUtils.logTest("NativeBannerModel cached native ad shown")
        } else {
            FacebookUtils.logTest("NativeBannerModel native ad loaded")
        }
        callback(result)
    }
}
