/*
 * Exposes the serializer object held in ExtraVastInfoSerializer.INSTANCE.
 */
package app.ads.viewability

import kotlinx.serialization.KSerializer

class ViewAbilityInfoSerializers {
    
    fun serializer(): KSerializer<*> {
        return ExtraVastInfoSerializer.INSTANCE
    }
}
