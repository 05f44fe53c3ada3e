/*
 * Packs several activity callbacks into one function type, with behaviour picked by an integer
 * variant fixed at construction. The companion holds one shared instance per variant. Invoking
 * with variants 1 or 3 does nothing. Any other variant casts the argument to Activity and goes to
 * handleActivity, where only variant 2 (a feedback email chooser) and variant 4 (a log line) do
 * work.
 */
package app.ads.callbacks

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import ads.common.FacebookUtils

class ActivityActions(private val variant: Int) : (Any?) -> Unit {

    companion object {

        val NO_OP = ActivityActions(0)

        val IGNORE_BOOLEAN = ActivityActions(1)

        val SEND_FEEDBACK_EMAIL = ActivityActions(2)

        val IGNORE_BOOLEAN_ALT = ActivityActions(3)

        val LOG_ADS_INIT = ActivityActions(4)

        val CLEAR_GLIDE_A = ActivityActions(5)


        val CLEAR_GLIDE_B = ActivityActions(6)


        val CLEAR_GLIDE_C = ActivityActions(7)

        val POST_DECOR_VIEW = ActivityActions(8)

    }

    private fun handleActivity(activity: Activity) {


        when (variant) {
            0 -> {

            }


            2 -> {


                // The intent is bound to a single package, so when that app is missing
                // startActivity throws ActivityNotFoundException, which is swallowed and nothing
                // is shown.
                try {
                    val emailIntent = Intent(Intent.ACTION_SEND)
                    emailIntent.putExtra(
                        Intent.EXTRA_EMAIL, arrayOf("support@app.example")
                    )
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Feedback- Video downloader")
                    emailIntent.type = "text/html"
                    emailIntent.setPackage("com.google.android.gm")
                    activity.startActivity(
                        Intent.createChooser(
                            emailIntent, "Send feedback"
                        )
                    )
                } catch (ignored: ActivityNotFoundException) {
                }


            }

            4 -> {


                FacebookUtils.logTest("SplashFragment MobileAds.initialize isUserPremium = ")


            }

        }
    }

    override fun invoke(value: Any?) {
        when (variant) {
            1,3 -> {

            }
            else -> {
                // Throws ClassCastException if value is not an Activity, so callers of these
                // variants must pass one.
                handleActivity(value as Activity)
            }
        }

    }
}
