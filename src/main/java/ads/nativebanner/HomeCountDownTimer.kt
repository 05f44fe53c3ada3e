package ads.nativebanner

import android.os.CountDownTimer

/**
 * The refresh countdown of the native banner. Each tick keeps the time left in the view model, so
 * a paused countdown resumes from there; at the end the view model forgets the timer and onFinish
 * runs.
 */
class HomeCountDownTimer(
    private val model: NativeBannerViewModel,
    private val onFinish: () -> Unit,
    millis: Long,
    private val kind: Int
) : CountDownTimer(millis, 1000L) {

    override fun onTick(millisUntilFinished: Long) {
        model.remainingMillis = millisUntilFinished
    }

    override fun onFinish() {
        model.countDownTimer = null
        onFinish.invoke()
    }
}
