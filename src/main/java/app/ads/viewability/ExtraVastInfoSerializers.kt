/*
 * Exposes the serializer object held in ViewAbilityInfoSerializer.INSTANCE.
 */
package app.ads.viewability

import kotlinx.serialization.KSerializer

class ExtraVastInfoSerializers {
    
    fun serializer(): KSerializer<*> {
        return ViewAbilityInfoSerializer.INSTANCE
    }
}
