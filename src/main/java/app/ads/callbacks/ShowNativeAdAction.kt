/*
 * Posts to the fragment view's message queue a CallbackAction code 6, carrying the activity and
 * native ad, run through runIfFragmentActive; when getView() is null nothing is posted.
 */
package app.ads.callbacks

import android.app.Activity
import com.google.android.gms.ads.nativead.NativeAd
import ads.common.FacebookUtils
import app.callbacks.CallbackAction
import kotlinx.coroutines.CoroutineScope
import video.downloader.save.video.social.media.view.fragments.home.InsideSettingLanguageFragment

class ShowNativeAdAction(
    val fragment: InsideSettingLanguageFragment,
    val activity: Activity,
    val nativeAd: NativeAd
) {

    suspend operator fun invoke(scope: CoroutineScope) {
        fragment.getView()?.post { FacebookUtils.runIfFragmentActive(fragment, CallbackAction(6, fragment, activity, nativeAd)) }
    }

}
