/*
 * Packs several zero-argument producers into one class: kind 0 serves SessionSettingsDelegate,
 * kinds 1 and 2 build descriptors through check, and any other kind hands first to second.
 */
package app.preferences

import android.content.Context
import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.k_2
import kotlinx.serialization.descriptors.SerialDescriptor

class StoreFactory(
    private val kind: Int,
    private val second: Any?,
    private val first: Any?,
) : Lambda<Any?>(0), () -> Any? {
    /**
     * invoke calls this only for kinds 1 and 2. Kind 1 reuses the serializer's d if it is set.
     * Otherwise it creates n8.b0_2 from first and the constant count and adds each constant's name
     * through j in declaration order, so three constants give three calls.
     */
    fun check(): SerialDescriptor {
        when (kind) {
            1 -> {
                val serializer = second as n8.c0_2
                var descriptor = serializer.d as SerialDescriptor?
                if (descriptor == null) {
                    val values = serializer.c as Array<Enum<*>>
                    val enumDescriptor = n8.b0_2(first as String, values.size)
                    descriptor = enumDescriptor
                    for (value in values) {
                        enumDescriptor.j(value.name, false)
                    }
                }
                return descriptor
            }
            else -> {
                return g9.b_2.i(
                    second as String,
                    l8.n_2.d,
                    emptyArray<SerialDescriptor>(),
                    u0.s_2(first as n8.c0_2, 15)
                )
            }
        }
    }

    override fun invoke(): Any? {
        when (kind) {
            0 -> {
                val context = second as Context
                val name = (first as SessionSettingsDelegate).name
                // The delegate's name and the .preferences_pb string go to k_2.o0, whose result is
                // passed together with the context to e_2.o.
                return com.bumptech.glide.e_2.o(context, k_2.o0(".preferences_pb", name))
            }

            1 -> return check()
            2 -> return check()
            else -> {
                (second as i9.b_2).a(first as List<*>)
                return Unit
            }
        }
    }
}
