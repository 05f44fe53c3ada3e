/*
 * Turns a PixelCopy completion callback into a call to eb.a, passing the stored handler and host
 * along with the result code.
 */
package app.util

import android.view.PixelCopy
import com.inmobi.media.eb
import kotlin.jvm.internal.v_2

class PixelCopyListener(
    val handler: v_2,
    val host: eb,
) : PixelCopy.OnPixelCopyFinishedListener {
    override fun onPixelCopyFinished(copyResult: Int) {
        eb.a(this.handler, this.host, copyResult)
    }
}
