/*
 * Serializable record of an optional enabled flag and extraVast string, both null when absent.
 */
package app.ads.viewability

import kotlinx.serialization.Serializable

@Serializable
data class ViewAbilityInfo(val isEnabled: Boolean? = null, val extraVast: String? = null) {
    
    public override fun toString(): String {
        return "ViewAbilityInfo(isEnabled=" + this.isEnabled + ", extraVast=" + this.extraVast + ')'
    }
}
