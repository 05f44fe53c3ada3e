/*
 * Groups the optional body, icon and media view ids of a native ad layout and gives them value
 * semantics. The headline and call-to-action ids are fixed resource ids, and rating, label,
 * publisher and price are fixed nulls, so they appear in hashCode and toString but never differ
 * between instances. So equals compares only the three stored ids, and equal instances always hash
 * alike.
 */
package ads.nativebanner

import app.util.GeneralUtils
import video.downloader.save.video.social.media.R

class NativeAdParams(
    val bodyText: Int?,
    val icon: Int?,
    val media: Int?
) {


    /**
     * Multiplies by 31 after each term. Since null.hashCode() is 0, each of the four trailing null
     * slots only multiplies the running value by 31.
     */
    override fun hashCode(): Int {
        var hash = R.id.ad_headline.hashCode() * 31

        hash = (hash + bodyText.hashCode()) * 31
        hash = GeneralUtils.combineHash(R.id.ad_action, hash, 31)
        hash = (hash + icon.hashCode()) * 31
        hash = hash + media.hashCode()
        hash = hash * 31 + null.hashCode()
        hash = hash * 31 + null.hashCode()
        hash = hash * 31 + null.hashCode()
        hash = hash * 31 + null.hashCode()

        return hash
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }

        if (other !is NativeAdParams) {
            return false
        }

        other as NativeAdParams

        if (bodyText != other.bodyText) {
            return false
        }
        if (icon != other.icon) {
            return false
        }
        if (media != other.media) {
            return false
        }

        return true
    }

    override fun toString(): String {
        return "NativeAdParams(headline=${R.id.ad_headline}, bodyText=${bodyText}, cta=${R.id.ad_action}, icon=${icon}, " +
                "media=${media}, rating=${null}, label=${null}, publisher=${null}, price=${null})"
    }

    // The view ids under the names NativeAdInflater reads.
    val bodyId: Int? get() = bodyText
    val iconId: Int? get() = icon
    val mediaId: Int? get() = media
}

/** The name NativeAdInflater builds these view ids under. */
typealias NativeViewIds = NativeAdParams
